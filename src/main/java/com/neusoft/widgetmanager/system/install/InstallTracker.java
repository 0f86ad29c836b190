package com.neusoft.widgetmanager.system.install;

import java.util.Observable;

/**
 * 安装的追踪类
 * @ClassName: InstallTracker
 */
public class InstallTracker extends Observable{

}
