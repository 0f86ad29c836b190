/*
 * Holds the installed widgets as two ordered lists, one for the page area and one for the dock
 * area, plus an optional dock count. The widget XML parser fills it through putPageWidget and
 * putDockWidget, and callers read, remove or fetch entries by list position.
 * serializeWidgetContainerStruct writes the given page and dock lists as a widget-list document
 * with page-widget and dock-widget sections. The result replaces InstalledWidgetList.xml in the
 * system config directory, and the XML is built fully in memory before the file is touched.
 */
package com.neusoft.widgetmanager.entity;

import android.util.Log;
import android.util.Xml;

import com.neusoft.widgetmanager.common.util.StringUtils;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.LinkedList;

import org.xmlpull.v1.XmlSerializer;

/**
 * widget列表管理实体类
 */
public class WidgetContainerStruct extends BaseEntity {
	/** 序列化UID */
	private static final long serialVersionUID = 1L;

	/* dock区域显示个数 */
	private Integer dockNum = null;

	/* page区域内渲染列表 */
	private LinkedList<WidgetEntity> lstPageEntity = null;

	/* dock区域渲染列表 */
	private LinkedList<WidgetEntity> lstDockEntity = null;

	/**
	 * 构造函数
	 */
	public WidgetContainerStruct() {
		// Both lists are created here so add, remove and get work on a new instance without null
		// checks.
		lstPageEntity = new LinkedList<WidgetEntity>();
		lstDockEntity = new LinkedList<WidgetEntity>();
	}

	/**
	 * 设置pageWidget对象<br>
	 * 
	 * @param widgetEntity widget对象
	 */
	public void putPageWidget(WidgetEntity widgetEntity) {
		this.lstPageEntity.add(widgetEntity);
		Log.d("WidgetContainerStruct.putWidget: ", "set page widget, name: " + widgetEntity.getStrName());
	}

	/**
	 * 设置dock Widget对象<br>
	 * 
	 * @param widgetEntity widget对象
	 */
	public void putDockWidget(WidgetEntity widgetEntity) {
		this.lstDockEntity.add(widgetEntity);
		Log.d("WidgetContainerStruct.putWidget: ", "set page widget, name: " + widgetEntity.getStrName());
	}

	/**
	 * 通过index删除page widget<br>
	 * 
	 * @param index 删除widget对应的下标
	 */
	public void deletePageWidget(int index) {
		// LinkedList.remove(int) shifts later entries down by one, so removing index 0 twice
		// removes the first two widgets; an out-of-range index throws IndexOutOfBoundsException.
		this.lstPageEntity.remove(index);
		Log.d("WidgetContainerStruct.deletePageWidget: ", "widget index:" + index);
	}

	/**
	 * 通过index删除dock widget<br>
	 * 
	 * @param index 删除widget对应的下标
	 */
	public void deleteDockWidget(int index) {
		this.lstDockEntity.remove(index);
		Log.d("WidgetContainerStruct.deleteDockWidget: ", "widget index:" + index);
	}

	/**
	 * 通过下标获取widgetEntity<br>
	 * 
	 * @param index widget下标
	 * @param strArea 查找的列表
	 * @return WidgetEntity对象
	 */
	public WidgetEntity getWidgetByCategoryId(Integer index, String strArea) {
		// Only the exact strings "dock" and "page" select a list, and any other area, including
		// null, returns null; index is a list position, and an out-of-range one throws
		// IndexOutOfBoundsException.
		if ("dock".equals(strArea)) {
			return this.lstDockEntity.get(index);

		} else if ("page".equals(strArea)) {
			return this.lstPageEntity.get(index);
		}

		return null;
	}

	/**
	 * Writes one section element with a widget element per list entry, in list order. Each widget
	 * gets version and size attributes, height and width only when non-zero, and then its child
	 * elements.
	 */
	private void writeXml(String tagName, LinkedList<WidgetEntity> linkedList, XmlSerializer serializer)
		throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", tagName);
		Log.d("WidgetContainerStruct.writeXml: ", "write tag, name: " + tagName);

		/* 在该标签下填装widget项目 */
		for (WidgetEntity tmpWidgetEntity : linkedList) {
			serializer.startTag("", "widget");
			serializer.attribute("", "version", tmpWidgetEntity.getStrVersion());
			serializer.attribute("", "size", String.valueOf(tmpWidgetEntity.getLSize()));

			if (tmpWidgetEntity.getIntHeight() != 0) {
				serializer.attribute("", "height", String.valueOf(tmpWidgetEntity.getIntHeight()));
			}

			if (tmpWidgetEntity.getIntWidth() != 0) {
				serializer.attribute("", "width", String.valueOf(tmpWidgetEntity.getIntWidth()));
			}

			/* 设置分类id */
			this.setXmlValue(serializer, "category-id", String.valueOf(tmpWidgetEntity.getIntCategoryId()));

			/* 设置uuid */
			serializer.startTag("", "uuid");
			serializer.text(tmpWidgetEntity.getStrUuid());
			serializer.endTag("", "uuid");

			serializer.startTag("", "content");
			serializer.text(tmpWidgetEntity.getStrContent());
			serializer.endTag("", "content");

			serializer.startTag("", "update");
			serializer.text(tmpWidgetEntity.getStrUpdate());
			serializer.endTag("", "update");

			serializer.startTag("", "name");
			serializer.text(tmpWidgetEntity.getStrName());
			serializer.endTag("", "name");

			// version is written both as the attribute above and, when non-blank, as a child
			// element; content is likewise emitted a second time below through setXmlValue.
			this.setXmlValue(serializer, "version", tmpWidgetEntity.getStrVersion());

			serializer.startTag("", "icon");
			serializer.text(tmpWidgetEntity.getStrIcon());
			serializer.endTag("", "icon");

			this.setXmlValue(serializer, "content", tmpWidgetEntity.getStrContent());
			this.setXmlValue(serializer, "file-name", tmpWidgetEntity.getStrFilename());
			
			// installed-folder is always written; the widget parser needs it when it closes each
			// widget, to prefix content and icon.
			serializer.startTag("", "installed-folder");
			serializer.text(tmpWidgetEntity.getStrInstalledFolder());
			serializer.endTag("", "installed-folder");
			
			serializer.endTag("", "widget");
		}
		serializer.endTag("", tagName);
	}
	
	//~ Public methods *******************************************************************************

	/**
	 * 将page和dock的widget列表序列化为xml，并写入InstalledWidgetList.xml
	 *
	 * @param lstPageEntity page区域widget列表
	 * @param lstDockEntity dock区域widget列表
	 */
	public void serializeWidgetContainerStruct(LinkedList<WidgetEntity> lstPageEntity, LinkedList<WidgetEntity> lstDockEntity) {

		Log.d("WidgetContainerStruct.serializeWidgetContainerStruct: ", "serializer widget to xml.");
		/* 定义xml生成工具 */
		XmlSerializer serializer = Xml.newSerializer();
		/* xml生成文件维护对象 */
		StringWriter writer = new StringWriter();

		try {
			/* 设置输出创建的流 */
			serializer.setOutput(writer);

			/* 创建文件头 在文件头中设置编码 */
			serializer.startDocument("UTF-8", true);

			/* 生成root标签 */
			serializer.startTag("", "widget-list");

			// Page section comes before dock; on reading back, the parser routes each widget by
			// the last section tag seen, so each list returns to its own area.
			this.writeXml("page-widget", lstPageEntity, serializer);
			this.writeXml("dock-widget", lstDockEntity, serializer);

			/* 生成root标签 */
			serializer.endTag("", "widget-list");

			serializer.endDocument();

			// If any serializer call fails, the method exits before the existing file is deleted,
			// so that file stays as it was.
			String strXml = writer.toString();
			Log.i("WidgetContainerStruct.serializeWidgetContainerStruct: ", "serializer xml: \n" + strXml);

			/* xml文件路径 */
			String strConfigPath = SystemEnvironmentHolder.getInstance().getStrSystemConfPath();

			// The config path is concatenated directly, so it has to end with a path separator for
			// the file to land inside that directory.
			File fXmlInstalledWidget = new File(strConfigPath + "InstalledWidgetList.xml");

			/* 删除已经存在的xml文件 */
			if (fXmlInstalledWidget.exists()) {
				// The return value of delete is not checked; opening the FileOutputStream below
				// truncates an existing file anyway.
				fXmlInstalledWidget.delete();
				Log.d("WidgetContainerStruct.serializeWidgetContainerStruct: ", "delete InstalledWidgetList.xml successfully.");
			}
			
			ByteArrayInputStream in = new ByteArrayInputStream(strXml.getBytes());
			OutputStream out = new FileOutputStream(fXmlInstalledWidget);

			byte[] bufferSize = new byte[1024];

			while (true) {
				// Copies the bytes in chunks of up to 1024 until read returns -1; a 2500-byte
				// document takes writes of 1024, 1024 and 452.
				int readLen = in.read(bufferSize, 0, 1024);

				if (readLen == -1) {
					break;
				}

				out.write(bufferSize, 0, readLen);
			}

			in.close();
			out.close();
		} catch (Exception e) {
			Log.e("WidgetContainerStruct.serializeWidgetContainerStruct: ", "got an error.", e);
			// Any failure is logged and rethrown as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 设置xml标签值
	 * @param serializer 序列化工具
	 * @param strTagName 标签名称
	 * @param strTagValue 标签值
	 * @throws IllegalArgumentException 参数不合法异常
	 * @throws IllegalStateException 状态不合法异常
	 * @throws IOException IO异常
	 */
	private void setXmlValue(XmlSerializer serializer, String strTagName, String strTagValue)
		throws IllegalArgumentException, IllegalStateException, IOException {
		Log.d("WidgetContainerStruct.setXmlValue: ", "set xml tag,name: " + strTagName + " strTagValue: " + strTagValue);

		// A literal "null" is skipped as well, which is also what String.valueOf produces for a
		// null object reference.
		if ((StringUtils.isBlank(strTagValue)) || ("null".equals(strTagValue))) {
			return;
		}

		serializer.startTag("", strTagName);
		serializer.text(strTagValue);
		serializer.endTag("", strTagName);
	}

	/** 
	 * 得到dockNum的属性值
	 * dock区域显示个数
	 */
	public Integer getDockNum() {
		return dockNum;
	}

	/** 
	 * 设置dockNum的属性值
	 * @param dockNum
	 * dock区域显示个数
	 */
	public void setDockNum(Integer dockNum) {
		this.dockNum = dockNum;
	}

	/** 
	 * 得到lstPageEntity的属性值
	 * page区域内渲染列表
	 */
	public LinkedList<WidgetEntity> getLstPageEntity() {
		// Logs the list size at error level on every call.
		Log.e("WidgetContainerStruct", "setLstPageEntity:" + lstPageEntity.size());
		return lstPageEntity;
	}

	/** 
	 * 设置lstPageEntity的属性值
	 * @param lstPageEntity
	 * page区域内渲染列表
	 */
	public void setLstPageEntity(LinkedList<WidgetEntity> lstPageEntity) {
		// Replaces the reference, so this container then shares the caller's list, and later puts
		// and removes act on it.
		this.lstPageEntity = lstPageEntity;
		Log.e("WidgetContainerStruct", "setLstPageEntity:" + lstPageEntity.size());
	}

	/** 
	 * 得到lstDockEntity的属性值
	 * dock区域渲染列表
	 */
	public LinkedList<WidgetEntity> getLstDockEntity() {
		return lstDockEntity;
	}

	/** 
	 * 设置lstDockEntity的属性值
	 * @param lstDockEntity
	 * dock区域渲染列表
	 */
	public void setLstDockEntity(LinkedList<WidgetEntity> lstDockEntity) {
		this.lstDockEntity = lstDockEntity;
	}

	/*测试用的*/
	public static void main(){
		// Takes no arguments, so it is not a JVM entry point. It appends ten page widgets named
		// filename0 to filename9 to the container held by SystemEnvironmentHolder, then prints the
		// first ten entries of that list.
		SystemEnvironmentHolder.getInstance().getWidgetContainerStruct();
		for(int i=0;i<10;i++){
			WidgetEntity widgetEntity = new WidgetEntity();
			widgetEntity.setStrFilename("filename"+i);
			SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstPageEntity().add(widgetEntity);
		}
		for(int i=0;i<10;i++){
			System.out.println("删除前的widget"+SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstPageEntity().get(i));
		}
	}
	
}
