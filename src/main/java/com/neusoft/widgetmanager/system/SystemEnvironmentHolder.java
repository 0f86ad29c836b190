/*
 * Holds process-wide environment settings in one lazily created static instance: the
 * configuration, install, temporary and root paths plus the widget container structure. Callers
 * set each value and later read it back through getInstance. Nothing is validated or derived, so
 * every getter returns null until its setter has been called.
 */
package com.neusoft.widgetmanager.system;

import com.neusoft.widgetmanager.entity.WidgetContainerStruct;

import java.io.Serializable;

/**
 * 系统环境包含类
 * 
 */
public class SystemEnvironmentHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    // 系统环境实例
    private static SystemEnvironmentHolder systemEnvironmentHolder = null;

    // 系统配置文件路径
    private String strSystemConfPath = null;

    // 窗口安装文件夹路径
    private String strSystemInstalledPath = null;

    // 临时文件夹地址
    private String strSystemTmpPath = null;

    // 根路径地址
    private String strRootPath = null;

    // 窗口容器数据结构分析
    private WidgetContainerStruct widgetContainerStruct = null;

    /**
     * 取得系统环境信息实例
     * 
     * @return 系统环境信息实例
     */
    public static SystemEnvironmentHolder getInstance() {
        // The instance is created on the first call with every field null, and the same object is
        // returned afterwards, so a value set anywhere is seen by every later caller.
        if (systemEnvironmentHolder == null) {
            systemEnvironmentHolder = new SystemEnvironmentHolder();
        }

        return systemEnvironmentHolder;
    }

    /**
     * 取得系统跟路径
     * 
     * @return 系统的根路径
     */
    public String getStrRootPath() {
        return strRootPath;
    }

    /**
     * 设置系统跟路径
     * 
     * @param strRootPath
     *            系统的根路径
     */
    public void setStrRootPath(String strRootPath) {
        this.strRootPath = strRootPath;
    }

    /**
     * 取得系统配置文件路径
     * 
     * @return 系统配置文件路径
     */
    public String getStrSystemConfPath() {
        return strSystemConfPath;
    }

    /**
     * 设置系统配置文件路径
     * 
     * @param strSystemConfPath
     *            系统配置文件路径
     */
    public void setStrSystemConfPath(String strSystemConfPath) {
        this.strSystemConfPath = strSystemConfPath;
    }

    /**
     * 系统安装路径
     * 
     * @return 系统安装路径
     */
    public String getStrSystemInstalledPath() {
        return this.strSystemInstalledPath;
    }

    /**
     * 设置系统安装路径
     * 
     * @param strSystemInstalledPath
     *            系统安装路径
     */
    public void setStrSystemInstalledPath(String strSystemInstalledPath) {
        // The installer treats this path as the directory that receives unpacked widgets and whose
        // entries are checked for name clashes; it is read without a null check there.
        this.strSystemInstalledPath = strSystemInstalledPath;
    }

    /**
     * 得到窗口容器信息
     * 
     * @return 窗口容器信息
     */
    public WidgetContainerStruct getWidgetContainerStruct() {
        return widgetContainerStruct;
    }

    /**
     * 设置窗口容器信息
     * 
     * @param widgetContainerStruct
     *            窗口容器信息
     */
    public void setWidgetContainerStruct(WidgetContainerStruct widgetContainerStruct) {
        // The structure is stored by reference. Uninstall by category id looks widgets up in it,
        // so it must be set before that call.
        this.widgetContainerStruct = widgetContainerStruct;
    }

    public String getStrSystemTmpPath() {
        return strSystemTmpPath;
    }

    public void setStrSystemTmpPath(String strSystemTmpPath) {
        this.strSystemTmpPath = strSystemTmpPath;
    }

}
