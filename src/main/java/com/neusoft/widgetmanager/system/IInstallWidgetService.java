/*
 * Declares the widget install and uninstall operations. One install overload unpacks a widget
 * archive under a name and returns its folder; the other fills in and records a widget entity for
 * an already unpacked folder. Four uninstall overloads remove a widget located by category id and
 * area, folder path, entity or file. A final query asks whether a widget with a given uuid is
 * installed.
 */
package com.neusoft.widgetmanager.system;

import com.neusoft.widgetmanager.entity.WidgetEntity;

import java.io.File;

/**
 * 安装窗口服务接口
 * 
 */
public interface IInstallWidgetService {
	/**
	 * 安装窗口业务
	 * 
	 * @param fWidgetStream
	 *          窗口文件
	 * @param strWidgetName
	 *          窗口名称
	 * 
	 * @return 窗口安装路径
	 */
	public String installWidget(File fWidgetStream, String strWidgetName)
			throws Exception;

	/**
	 * 安装文件
	 * 
	 * @param fIn
	 *          窗口安装目录
	 * @param isUpdate
	 *          是否更新
	 * @param widgetEntity
	 *          窗口信息
	 * @return 窗口信息
	 * @throws Exception
	 */
	public WidgetEntity installWidget(File fIn, boolean isUpdate,
			WidgetEntity widgetEntity) throws Exception;

	/**
	 * 卸载窗口业务
	 * 
	 * @param intCategoryId
	 *          窗口CATEGORYID
	 * @param strArea
	 *          窗口AREA
	 * 
	 * @return 业务处理结果
	 */
	public boolean UnInstallWidget(Integer intCategoryId, String strArea)
			throws Exception;

	/**
	 * 卸载窗口业务
	 * 
	 * @param strInstallFolder
	 *          窗口安装路径
	 * 
	 * @return 业务处理结果
	 */
	public boolean UnInstallWidget(String strInstallFolder) throws Exception;

	/**
	 * 卸载窗口业务
	 * 
	 * @param widgetEntity
	 *          窗口信息
	 * 
	 * @return 业务处理结果
	 */
	public boolean UnInstallWidget(WidgetEntity widgetEntity) throws Exception;

	/**
	 * 卸载窗口业务
	 * 
	 * @param fWidget
	 *          窗口文件
	 * 
	 * @return 业务处理结果
	 */
	public boolean UnInstallWidget(File fWidget) throws Exception;

	/**
	 * Unlike the other operations, this query declares no checked exception.
	 */
	public boolean hasInstallationWidget(String uuid);
}
