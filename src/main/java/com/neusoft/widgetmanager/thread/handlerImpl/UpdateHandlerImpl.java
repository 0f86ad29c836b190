/*
 * Runs widget update, install and uninstall commands for the update service that owns it. action
 * reads the "commond" extra from the service's intent and calls the no-argument method of that
 * exact name on this handler through reflection. The commands query a server for a newer widget
 * version, download it, record it, install it over the old folder, install an archive from a file
 * path, settle a duplicate install by covering or cancelling, uninstall, and decide before a
 * widget starts whether its update period has passed. Almost every path ends by broadcasting an
 * intent whose "result" int reports the outcome, often with an ApplicationParcelable attached.
 * State is shared through the database helper, the global page and dock lists reloaded after each
 * change, and the autoUpdate flag that updateBeforeStartWebView sets for queryRemoteWidget.
 */
package com.neusoft.widgetmanager.thread.handlerImpl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.neusoft.widgetmanager.activity.WidgetManagerWidgetView;
import com.neusoft.widgetmanager.common.parcelable.ApplicationParcelable;
import com.neusoft.widgetmanager.common.util.CheckW3CFormat;
import com.neusoft.widgetmanager.common.util.DateUtil;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.javajs.JavaJsApi;
import com.neusoft.widgetmanager.service.UpdateWidgetService;
import com.neusoft.widgetmanager.system.IInstallWidgetService;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.system.impl.InstallWidgetServiceImpl;
import com.neusoft.widgetmanager.thread.IThreadHandler;
import com.neusoft.widgetmanager.update.WidgetUpdateSupport;
import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;
import com.neusoft.widgetmanager.update.entity.WidgetUpdateEntity;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * <p>Title:UpdateHandlerImpl </p><br/>
 * <p>Description: 更新处理实现类</p><br/>
 * 
 */
public class UpdateHandlerImpl implements IThreadHandler {
    // 更新widget服务类
    private UpdateWidgetService updateWidgetService;
    /**
     * Assigned only by updateBeforeStartWebView, and also read by the catch block of
     * installRemoteVersion, so it is null there unless updateBeforeStartWebView ran earlier on
     * this instance.
     */
    private ApplicationParcelable applicationParcelable;
    // 数据库处理类
    private DatabaseHelper dbHelper;
    // 是否为自动更新
    private boolean autoUpdate = false;

    /**
     * <p>Description: 构造方法</p>
     * 
     * @param service
     */
    public UpdateHandlerImpl(UpdateWidgetService service) {
        updateWidgetService = service;
        // Every database read and write in this handler goes through this one helper instance.
        dbHelper = DatabaseHelper.getInstance(null, null, null, 1);
    }

    /**
     * Dispatches a command name to a declared method of the runtime class. Private methods such as
     * coverInstallWidget are reachable because the call comes from inside this class. Methods that
     * take parameters, such as sendCloseDialogEvent or validateWidget, can never be chosen,
     * because the lookup asks for an empty parameter list.
     */
    public void invokeMethod(String methodName) {
        Method m = null;
        try {
            m = this.getClass().getDeclaredMethod(methodName);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            // An exception thrown inside the command, checked or unchecked, arrives wrapped in
            // InvocationTargetException and is only printed, so action returns normally and no
            // result broadcast is added here.
            m.invoke(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action() throws Throwable {
        Log.v("UpdateHandlerImpl", "into action");
        Intent intent = updateWidgetService.getIntent();
        // The extra key is spelled "commond" and its value must match a method name exactly,
        // including case.
        String methodName = intent.getStringExtra("commond");
        invokeMethod(methodName);
        Log.v("UpdateHandlerImpl", "into action-end");
    }

    /**
     * <p>Description: 自动开启widget</p>
     */
    private void autoStartWidget() {
        // Reads the parcelable from the service's original intent, not the entity just fetched
        // from the server. It acts only when that entity carries the auto-update flag: it then
        // sends result 1 with the original parcelable, the same reply the no-update branch of
        // updateBeforeStartWebView sends, and clears autoUpdate. Otherwise it sends nothing.
        Intent intent = updateWidgetService.getIntent();
        ApplicationParcelable appPara = (ApplicationParcelable)intent.getParcelableExtra("application_parcelable");
        EngineUpdateEntity eue = appPara.getEngineUpdateEntity();
        if (eue.isWidgetAutoUpdate()) {
            Intent oi = new Intent("widget.update");
            oi.putExtra("application_parcelable", appPara);
            oi.putExtra("result", 1);
            updateWidgetService.sendBroadcast(oi);
            autoUpdate = false;
        }
    }

    /**
     * <p>Description: 查询远程widget信息</p>
     */
    public void queryRemoteWidget() {
        // Builds the query from three intent extras, maps the server status to a result code, and
        // broadcasts it on action "widget.update". In auto-update mode most outcomes are replaced
        // by autoStartWidget.
        Log.v("UpdateHandlerImpl", "into queryRemoteWidget");
        Intent intent = new Intent("widget.update");
        try {
            WidgetUpdateSupport wus = new WidgetUpdateSupport();
            WidgetEntity wet = getWidgetEntity();
            // 获取远程widget的信息
            EngineUpdateEntity eue = wus.gatherRemoteWidgetInfo(wet);
            ApplicationParcelable appPara;
            if (eue != null) {
                eue.setStrUUId(wet.getStrUuid());
                // 返回状态
                int code = Integer.parseInt(eue.getStatus());
                // A lack of room for the announced download size overrides any server status. For
                // example, status "0" with too little space becomes MOBILE_NO_SPACES.
                if (!FileUtils.vaildateMobileSize(eue.getIntDownloadSize())) {
                    code = Constants.MOBILE_NO_SPACES;
                }
                // A status outside the listed cases puts no "result" extra, and the intent is
                // still broadcast below with only the parcelable.
                switch (code) {
                    case 0:
                        if (autoUpdate) {
                            autoStartWidget();
                        } else {
                            intent.putExtra("result", 0);
                        }
                        break;
                    case 203:
                        if (autoUpdate) {
                            autoStartWidget();
                        } else {
                            intent.putExtra("result", 203);
                        }
                        break;
                    case 204:
                        if (autoUpdate) {
                            autoStartWidget();
                        } else {
                            intent.putExtra("result", 204);

                        }
                        break;

                    // 超出手机限制
                    case Constants.MOBILE_NO_SPACES:
                        if (autoUpdate) {
                            autoStartWidget();
                        } else {
                            intent.putExtra("result", Constants.MOBILE_NO_SPACES);
                        }
                        break;

                    // Status 202 is always sent as result 2, even in auto-update mode, so a
                    // pending update is reported instead of starting the widget.
                    case 202:
                        intent.putExtra("result", 2);

                        break;

                }
            } else {
                // A null answer from the server is reported as 203, the same code that generic
                // failures use.
                intent.putExtra("result", 203);
            }

            // 封装数据
            appPara = new ApplicationParcelable(eue);
            intent.putExtra("application_parcelable", appPara);
            // downloadRemoteWidget later reads this flag through isWidgetAutoUpdate to choose
            // between autoStartWidget and an error broadcast.
            eue.setWidgetAutoUpdate(autoUpdate);
            // This broadcast is sent even after a switch branch called autoStartWidget. In auto
            // mode with status 0, the receiver gets result 1 from autoStartWidget and then this
            // intent with the parcelable but no result.
            updateWidgetService.sendBroadcast(intent);
        } catch (BusinessException e) {
            // A business failure carries its own reply code in getKey. In auto mode the error is
            // dropped and the widget start path is taken instead.
            if (autoUpdate) {
                autoStartWidget();
            } else {
                intent.putExtra("result", e.getKey());
                updateWidgetService.sendBroadcast(intent);
            }
            return;
        } catch (Exception e) {
            if (autoUpdate) {
                autoStartWidget();
            } else {
                intent.putExtra("result", 203);
                updateWidgetService.sendBroadcast(intent);
            }
            return;
        }
        Log.v("UpdateHandlerImpl", "into queryRemoteWidget end");
    }

    /**
     * <p>Description: 下载远程widget</p>
     */
    public void downloadRemoteWidget() {
        // Sends nothing on success. Only failures broadcast here, choosing by the auto-update flag
        // stored on the entity rather than by the autoUpdate field.
        EngineUpdateEntity eue = null;

        Intent intent = new Intent("widget.update");
        try {
            Log.v("UpdateHandlerImpl", "downloadRemoteWidget");
            WidgetUpdateSupport wus = new WidgetUpdateSupport();
            Intent oi = updateWidgetService.getIntent();
            ApplicationParcelable parcelable = (ApplicationParcelable)oi.getParcelableExtra("application_parcelable");
            eue = parcelable.getEngineUpdateEntity();
            WidgetUpdateEntity wue = new WidgetUpdateEntity();
            // Copies the widget uuid, the version label and the download URL from the queried
            // entity into the request that drives the download.
            wue.setWidgetUUID(eue.getStrUUId());
            wue.setWidgetVersion(eue.getVersionLabel());
            wue.setDownloadUrl(eue.getDownloadUrl());
            JavaJsApi javaJsApi = new JavaJsApi(updateWidgetService, eue);
            // The archive is written under the system temporary path held by
            // SystemEnvironmentHolder.
            javaJsApi.setPackageWidgetDownloadPath(SystemEnvironmentHolder.getInstance().getStrSystemTmpPath());
            wus.downloadRemoteWidget(wue, javaJsApi);
        } catch (BusinessException e) {
            if (eue.isWidgetAutoUpdate()) {
                autoStartWidget();
            } else {
                intent.putExtra("result", e.getKey());
                updateWidgetService.sendBroadcast(intent);
            }
        } catch (Exception e) {
            if (eue.isWidgetAutoUpdate()) {
                autoStartWidget();
            } else {
                intent.putExtra("result", 203);
                updateWidgetService.sendBroadcast(intent);
            }
        }
    }

    /**
     * <p>Description: 获取widget信息实体</p>
     * 
     * @return
     */
    private WidgetEntity getWidgetEntity() {
        Log.v("UpdateHandlerImpl", "into getWidgetEntity");
        Intent intent = updateWidgetService.getIntent();
        // Maps widget_update_id to the uuid, widget_update_url to the update URL and
        // widget_version_id to the version. A missing extra leaves that field null.
        String id = intent.getStringExtra("widget_update_id");
        String url = intent.getStringExtra("widget_update_url");
        String version = intent.getStringExtra("widget_version_id");

        WidgetEntity wet = new WidgetEntity();
        wet.setStrUpdate(url);
        wet.setStrVersion(version);
        wet.setStrUuid(id);
        Log.v("UpdateHandlerImpl", "into getWidgetEntity end");
        return wet;
    }

    /**
     * <p>Description: 解压远程安装新版本Widget.</p>
     */
    public void installRemoteVersion() {
        // Replaces an installed widget with a downloaded archive. The order matters: rename the
        // current folder, unzip and validate the archive, install it, update the database row,
        // reload the in-memory lists, then delete the archive and the renamed folder. On any
        // failure the catch block removes the unzipped folder and restores the renamed one, so the
        // old version stays usable.
        Intent oi = new Intent("widget.update");
        String oldFile = null;
        File oUnZipFile = null;
        File nnewFile;
        String oldPath = null;
        try {
            Log.v("UpdateHandlerImpl", "into installRemoteVersion");
            // 需要解压的文件路径

            Intent ii = updateWidgetService.getIntent();
            ApplicationParcelable applicationParcelable = (ApplicationParcelable)ii.getParcelableExtra("application_parcelable");
            EngineUpdateEntity appEntity = applicationParcelable.getEngineUpdateEntity();
            // The local path of the downloaded archive, as stored on the entity.
            String zipPath = appEntity.getLocalurlpath();
            Log.v("install temp", zipPath);
            String unZipPath;
            // 安装widget 业务逻辑类
            InstallWidgetServiceImpl ins = new InstallWidgetServiceImpl();
            // 获取widget实体类
            WidgetEntity widgetEntity = new WidgetEntity();
            // 需要更新的文件安装路径

            oldFile = appEntity.getWidgetInstallFolder();

            // 重命名
            oldPath = FileUtils.rename(appEntity.getWidgetInstallFolder());
            Log.v("updateHandlerImpl--------installRemoteVersion", oldPath);
            nnewFile = new File(zipPath);

            // The first installWidget overload unpacks the archive and returns the folder it was
            // unpacked to.
            unZipPath = ins.installWidget(nnewFile,nnewFile.getName());
            oUnZipFile = new File(FileUtils.appendDirSeparator(unZipPath));
            new InstallWidgetServiceImpl();

            WidgetEntity widget;

            widget = validateWidget(unZipPath, nnewFile);
            // The flag true here, against false for a first install from the file manager, marks
            // this call as an upgrade of an existing widget.
            widget = ins.installWidget(oUnZipFile, true, widget);
            Date ncurrentTime = new Date();

            // The row is updated by the uuid from the queried entity, stamped with the current
            // time in epoch milliseconds as a string. The update period check later parses that
            // same format.
            dbHelper.updateWidgetEntityVersion(widget, appEntity.getStrUUId(), String.valueOf(ncurrentTime.getTime()));
            // 安装后，更新内存数据。
            WidgetContainerStruct data = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct();
            // The global page and dock lists are reloaded from the database so that open views
            // match the new install.
            data.setLstPageEntity(dbHelper.getWidgetEntitys("page"));
            data.setLstDockEntity(dbHelper.getWidgetEntitys("dock"));
            // 刷新页面。
            oi.putExtra("result", 6);
            // 删除缓存文件,删除下载的压缩包。

            ins.UnInstallWidget(nnewFile);
            oi.putExtra("application_parcelable", applicationParcelable);
            // 删除就目录
            widgetEntity.setStrInstalledFolder(oldPath);
            // Deletes the renamed old folder through an entity that carries only the installed
            // folder path.
            ins.UnInstallWidget(widgetEntity);

            String uuid = appEntity.getStrUUId();
            if (uuid != null) {
                // Drops the cached web view for this widget, so the next start builds a view from
                // the new files.
                WebViewStruct.remove(uuid);
            }

            updateWidgetService.sendBroadcast(oi);
        } catch (Exception e) {
            // The local parcelable from the try block is out of scope here, so the field is
            // attached instead.
            oi.putExtra("application_parcelable", applicationParcelable);
            FileUtils.deleteFile(oUnZipFile);
            FileUtils.restoreFile(oldFile, oldPath);
            oi.putExtra("result", Constants.REPLY_REMOTE_INSTALL_ERROR);
            updateWidgetService.sendBroadcast(oi);
        }
    }

    /**
     * <p>Description: 发送消息</p>
     * 
     * @param flag 关闭对话框标记
     */
    public void sendCloseDialogEvent(int flag) {
        // Takes an int, so invokeMethod cannot reach it. Other commands, such as unstallWidget,
        // call it directly.
        Log.v("UpdateHandlerImpl", "into sendCloseDialogEvent");
        Intent intent = new Intent("widget.update");
        intent.putExtra("result", flag);
        updateWidgetService.sendBroadcast(intent);
    }

    /**
     * <p>Description: 保存widget的版本信息,安装后修改数据,下载后保存到数据库</p>
     */
    public void downLoadAfterSaveToDatabase() {
        // Records the downloaded archive's local path, uuid and version label in the database. It
        // does not broadcast.
        Log.v("UpdateHandlerImpl", "into downLoadAfterSaveToDatabase");
        Intent oi = updateWidgetService.getIntent();
        ApplicationParcelable applicationParcelable = (ApplicationParcelable)oi.getParcelableExtra("application_parcelable");
        EngineUpdateEntity appEntity = applicationParcelable.getEngineUpdateEntity();
        WidgetUpdateEntity app = new WidgetUpdateEntity();
        app.setLocalpath(appEntity.getLocalurlpath());

        app.setWidgetUUID(appEntity.getStrUUId());
        app.setWidgetVersion(appEntity.getVersionLabel());
        Log.v("saveWidgetVersion", appEntity.getStrUUId() + " " + appEntity.getVersionLabel() + " "
            + appEntity.getLocalurlpath());
        // 保存数据库
        dbHelper.saveWidgetVersion(app);
        Log.v("UpdateHandlerImpl", "into downLoadAfterSaveToDatabase end");
    }

    /**
     * <p>Description:从文件管理器中安装widget </p>
     */
    public void installFromFileManager() {
        // Installs an archive chosen by path. The reply goes out on the action named by the
        // "broadflag" extra, not on "widget.update".
        Log.v("UpdateHandlerImpl", "into installFromFileManager");
        String strRootPath = null;
        String strBroadFlag = "";
        String unZipPath = null;
        Intent oi = null;
        File appFile = null;
        try {
            InstallWidgetServiceImpl installWidgetService = new InstallWidgetServiceImpl();

            Intent ii = updateWidgetService.getIntent();
            strBroadFlag = ii.getStringExtra("broadflag");
            oi = new Intent(strBroadFlag);
            strRootPath = ii.getStringExtra("filepath");
            // 需要解压的文件路径

            File file = new File(strRootPath);
            // The space check uses the archive's own byte length, not the size once it is
            // unpacked.
            if (!FileUtils.vaildateMobileSize(file.length())) {
                oi.putExtra("result", Constants.MOBILE_NO_SPACES);
                updateWidgetService.sendBroadcast(oi);
            } else {
                unZipPath = installWidgetService.installWidget(file, file.getName());
                appFile = new File(FileUtils.appendDirSeparator(unZipPath));

                WidgetEntity widget;
                widget = validateWidget(unZipPath, new File(strRootPath));
                EngineUpdateEntity engineUpdateEntity = getEngineUpdateEntity(widget);

                // When hasInstallationWidget returns false, the widget is installed fresh and the
                // lists are reloaded. When it returns true, the reply describes the existing
                // install so the receiver can send a cover or cancel command.
                if (!installWidgetService.hasInstallationWidget(widget.getStrUuid())) {
                    oi.putExtra("result", Constants.AREADY_INSTALLATION_THIS_WIDGET);
                    // The result extra is put before the install, but the intent is broadcast only
                    // after the install and the list reload succeed. An exception in between sends
                    // an error code instead.
                    installWidgetService.installWidget(appFile, false, widget);
                    // 安装后，更新内存数据。
                    WidgetContainerStruct data = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct();
                    data.setLstPageEntity(dbHelper.getWidgetEntitys("page"));
                    data.setLstDockEntity(dbHelper.getWidgetEntitys("dock"));
                    SystemEnvironmentHolder.getInstance().setWidgetContainerStruct(data);
                    Log.e("UpdateHandlerImpl--- -", "installFromFileManager size:" + data.getLstPageEntity().size());
                    updateWidgetService.sendBroadcast(oi);
                    // Also stops the update service after its broadcast, so nothing may run after
                    // this call in the same command.
                    refreshManagerFrame();
                } else {
                    FileUtils.deleteFile(appFile);
                    WidgetEntity widgetEntity_db = dbHelper.getWidgetEntityByWidgetId(widget.getStrUuid());
                    widget.setLocalpath(widgetEntity_db.getStrInstalledFolder());
                    // These are the fields coverInstallWidget and cancelCoverInstallWidget read
                    // back. The icon path is built from the existing install folder plus the icon
                    // name, widgetInstallFolder holds the new unzip path, and localurlpath holds
                    // the existing install folder.
                    engineUpdateEntity.setStrIcon(widget.getLocalpath() + widget.getStrIcon());
                    engineUpdateEntity.setWidgetInstallFolder(unZipPath);
                    engineUpdateEntity.setLocalurlpath(widget.getLocalpath());
                    ApplicationParcelable applicationParcelable = new ApplicationParcelable(engineUpdateEntity);
                    oi.putExtra("application_parcelable", applicationParcelable);
                    oi.putExtra("result", Constants.AREADY_INSTALLATION_THIS_WIDGET_OK);
                    updateWidgetService.sendBroadcast(oi);
                }
            }
        } catch (BusinessException e) {
            Log.e("installFromFileManager", "unzip error, delete  " + unZipPath);
            FileUtils.deleteFile(appFile);
            oi.putExtra("result", e.getKey());
            updateWidgetService.sendBroadcast(oi);
        } catch (Exception e) {
            Log.e("installFromFileManager", "unzip error, delete  " + unZipPath);
            // 删除解压目录
            FileUtils.deleteFile(appFile);

            oi.putExtra("result", Constants.INSTALL_EXECEPTION_SYSTEM);
            updateWidgetService.sendBroadcast(oi);
        }
    }

    /**
     * <p>Description:取消覆盖安装widget，删除解压目录</p>
     */
    private void cancelCoverInstallWidget() {
        // Deletes the folder stored as widgetInstallFolder by installFromFileManager. Errors are
        // swallowed and no reply is broadcast.
        Log.v("UpdateHandlerImpl", "cancelCoverInstallWidget");
        File oldFile = null;
        try {
            Intent ii = updateWidgetService.getIntent();
            String strBroadFlag = ii.getStringExtra("broadflag");
            Intent oi = new Intent(strBroadFlag);
            ApplicationParcelable applicationParcelable = (ApplicationParcelable)ii
                .getParcelableExtra("application_parcelable");
            EngineUpdateEntity engineUpdateEntity = applicationParcelable.getEngineUpdateEntity();
            String strRootPath = engineUpdateEntity.getWidgetInstallFolder();
            strRootPath = FileUtils.appendDirSeparator(strRootPath);
            oldFile = new File(strRootPath);
            FileUtils.deleteFile(oldFile);
        } catch (Exception e) {

        }
    }

    /**
     * <p>Description:安装中出现重名，覆盖安装widget</p>
     */
    private void coverInstallWidget() {
        // Resolves a duplicate by full replacement. It uninstalls the old folder found in
        // localurlpath, deletes the database row by uuid, then installs from widgetInstallFolder
        // with the widget entity carried in the parcelable.
        Log.v("UpdateHandlerImpl", "into coverInstallWidget");
        Intent ii = updateWidgetService.getIntent();
        String strBroadFlag = ii.getStringExtra("broadflag");
        Intent oi = new Intent(strBroadFlag);
        File oldFile = null;
        try {
            ApplicationParcelable applicationParcelable = (ApplicationParcelable)ii
                .getParcelableExtra("application_parcelable");
            EngineUpdateEntity engineUpdateEntity = applicationParcelable.getEngineUpdateEntity();
            // 获取该widget已安装位置，用于重安装后保存部件位置使用。
            String installedFolder = engineUpdateEntity.getLocalurlpath();
            // 卸载该widget（重名操作时，不安装名，不计数，但要删除文件夹，和数据库信息）。
            InstallWidgetServiceImpl uninstallImpl = new InstallWidgetServiceImpl();
            uninstallImpl.UnInstallWidget(installedFolder);
            // 删除该widget在数据库中的信息
            dbHelper.deleteWidget(engineUpdateEntity.getStrUUId());
            // 重新安装该widget
            String strRootPath = engineUpdateEntity.getWidgetInstallFolder();
            strRootPath = FileUtils.appendDirSeparator(strRootPath);
            IInstallWidgetService installWidgetService = new InstallWidgetServiceImpl();
            oldFile = new File(strRootPath);
            installWidgetService.installWidget(oldFile, false, engineUpdateEntity.getWidgetEntity());
            // 更新内存实体。
            WidgetContainerStruct data = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct();
            data.setLstPageEntity(dbHelper.getWidgetEntitys("page"));
            data.setLstDockEntity(dbHelper.getWidgetEntitys("dock"));
            // Success reuses the code that a fresh install sends in installFromFileManager, so the
            // receiver handles both outcomes alike.
            oi.putExtra("result", Constants.AREADY_INSTALLATION_THIS_WIDGET);
            updateWidgetService.sendBroadcast(oi);
        } catch (Exception e) {
            // 删除解压目录
            FileUtils.deleteFile(oldFile);

            oi.putExtra("result", Constants.INSTALL_EXECEPTION_SYSTEM);
            updateWidgetService.sendBroadcast(oi);
        }
    }

    /**
     * <p>Description:widget在安装前的校验</p>
     * 
     * @param unZipPath
     * @param strZipPath
     * @return
     * @throws BusinessException
     */
    public WidgetEntity validateWidget(String unZipPath, File strZipPath) throws Exception {
        // Checks the unpacked folder, with the original archive file as context, using
        // CheckW3CFormat. A null result becomes a BusinessException with
        // INSTALL_EXECEPTION_SYSTEM, whose key callers forward as the result. Both catch blocks
        // rethrow unchanged.
        Log.v("UpdateHandlerImpl", "into validateWidget");
        try {
            CheckW3CFormat cdf;
            // The folder path is given a trailing separator before it is checked.
            String s = FileUtils.appendDirSeparator(unZipPath);
            cdf = new CheckW3CFormat(s);
            cdf.setWidgetFile(strZipPath);
            WidgetEntity widget = cdf.validateWidget();
            if (widget == null) {
                throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
            }
            return widget;
        } catch (BusinessException e) {
            // 捕获业务校验异常后向上抛出.
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * <p>Description: 封装服务对象</p>
     * 
     * @param widgetEntity widget实体对象
     * @return 服务对象
     */
    private EngineUpdateEntity getEngineUpdateEntity(WidgetEntity widgetEntity) {
        // Copies the widget fields into an update entity for the duplicate-install reply. The
        // current version is always "0" and the location is always "page". The version label and
        // the period are each set twice with the same value.
        EngineUpdateEntity engineUpdateEntity = new EngineUpdateEntity();
        engineUpdateEntity.setWidgetEntity(widgetEntity);
        engineUpdateEntity.setVersionLabel(widgetEntity.getStrVersion());
        engineUpdateEntity.setPeriod(widgetEntity.getPeriod());
        engineUpdateEntity.setWidgetName(widgetEntity.getStrName());
        engineUpdateEntity.setStrUUId(widgetEntity.getStrUuid());
        engineUpdateEntity.setStrContent(widgetEntity.getStrContent());
        engineUpdateEntity.setStrFilename(widgetEntity.getStrFilename());
        engineUpdateEntity.setWidgetInstallFolder(widgetEntity.getStrInstalledFolder());
        engineUpdateEntity.setDownloadUrl(widgetEntity.getStrUpdate());
        engineUpdateEntity.setVersionLabel(widgetEntity.getStrVersion());
        engineUpdateEntity.setCurrentversion("0");
        engineUpdateEntity.setPeriod(widgetEntity.getPeriod());
        engineUpdateEntity.setLocationpage("page");
        return engineUpdateEntity;
    }

    /**
     * <p>Description:卸载widget</p>
     */
    public void unstallWidget() {
        // Removes the widget at the "unstallWidget" index from the page list, or from the dock
        // list for any flag other than "page".
        Log.v("UpdateHandlerImpl", "unstallWidget");

        InstallWidgetServiceImpl installWidgetService = new InstallWidgetServiceImpl();
        Intent ii = updateWidgetService.getIntent();
        WidgetContainerStruct widgetContainerStruct = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct();
        String flag = ii.getStringExtra("unstallWidgetAreaFlag");
        // The default of -1 makes entities.get throw IndexOutOfBoundsException. That exception is
        // not caught here and reaches invokeMethod, where it is printed, so no close-dialog event
        // is sent.
        int index = ii.getIntExtra("unstallWidget", -1);
        WidgetEntity widget;
        if ("page".equals(flag)) {
            // Uninstalls by position before the entity is read. The in-memory list must still hold
            // the same widget at that index, or the wrong uuid would be deleted from the database
            // below.
            installWidgetService.UnInstallWidget(index, "page");

            LinkedList<WidgetEntity> entities = widgetContainerStruct.getLstPageEntity();

            widget = entities.get(index);

            widgetContainerStruct.deletePageWidget(index);
        } else {
            installWidgetService.UnInstallWidget(index, "dock");
            LinkedList<WidgetEntity> entities = widgetContainerStruct.getLstDockEntity();

            widget = entities.get(index);
            widgetContainerStruct.deleteDockWidget(index);
        }
        // The database row goes by uuid, and both lists are rebuilt from the database so positions
        // match the stored state again.
        dbHelper.deleteWidget(widget.getStrUuid());
        widgetContainerStruct.setLstPageEntity(dbHelper.getWidgetEntitys("page"));
        widgetContainerStruct.setLstDockEntity(dbHelper.getWidgetEntitys("dock"));
        Log.e("UpdateHandlerImpl--- -", "size:" + widgetContainerStruct.getLstPageEntity().size());

        String uuid = widget.getStrUuid();
        if (uuid != null) {
            WidgetManagerWidgetView webview = WebViewStruct.get(uuid);
            if (webview != null) {
                // Finishes the activity hosting a running view of this widget before its cache
                // entry is dropped.
                Activity WebWidgetViewactivity = (Activity)webview.getContext();
                WebWidgetViewactivity.finish();
            }
            WebViewStruct.remove(uuid);
        }
        sendCloseDialogEvent(Constants.REPLY_UNSTALL_CLOSE_DIALOG);

    }

    /**
     * <p>Description: 启动widget前的更新操作</p>
     */
    public void updateBeforeStartWebView() {
        // Decides whether a widget about to start should check for updates first. A missing
        // period, or a due time still ahead, sends result 1 at once. A due time reached or passed
        // sets autoUpdate and runs queryRemoteWidget.
        Intent intent = updateWidgetService.getIntent();
        try {
            Log.v("UpdateHandlerImpl", "updateBeforeStartWebView");
            // Stored in the field so the catch block can attach it when failing.
            applicationParcelable = (ApplicationParcelable)intent.getParcelableExtra("application_parcelable");
            EngineUpdateEntity eue = applicationParcelable.getEngineUpdateEntity();
            String times = eue.getIntUpdateTimes();
            String period = eue.getPeriod();
            // 开启状态
            boolean state = false;
            long time = 0;
            if(period != null){
                // times is the last update time in epoch milliseconds as a string. For example, a
                // period that parses but matches no case gives 0, which is always due.
                time = getUpdateTime(period,times);
                state = compareUpdateTime(time);
            }
            if (state) {
                // 自动更新
                autoUpdate = true;
                queryRemoteWidget();
            } else {
                Intent oi = new Intent("widget.update");
                oi.putExtra("application_parcelable", applicationParcelable);
                oi.putExtra("result", 1);
                updateWidgetService.sendBroadcast(oi);
            }

        } catch (Exception e) {
            Intent oi = new Intent("widget.update");
            oi.putExtra("application_parcelable", applicationParcelable);
            oi.putExtra("result", Constants.WEBVIEW_ERROR_KEY_START);
            updateWidgetService.sendBroadcast(oi);
        }
    }

    /**
     * <p>Description:刷新主框架界面 </p>
     */
    public void refreshManagerFrame() {
        Log.v("UpdateHandlerImpl.refreshManagerFrame", "in");
        Intent intent = new Intent("widget.update");
        intent.putExtra("result", Constants.REFRESH_FRAME);
        updateWidgetService.sendBroadcast(intent);
        updateWidgetService.stopSelf();
        Log.v("UpdateHandlerImpl.refreshManagerFrame", "out");
    }

    /**
     * <p>Description:比较当前时间和更新时间 </p>
     * 
     * @param updateTimeOld 更新时间
     * @return
     */
    private boolean compareUpdateTime(long updateTimeOld) {
         // The current epoch time in milliseconds. An equal value counts as due, so a time
         // computed as now always triggers an update.
         long currentTime = Calendar.getInstance().getTime().getTime();
         return currentTime >= updateTimeOld;
    }
    
    /**
     * <p>Description:获取更新时间 </p>
     * 
     * @param period 更新周期
     * @param times 上次更新时间
     * @return
     * @throws BusinessException
     */
    private long getUpdateTime(String period,String times)
        throws BusinessException {
        // Any parse failure, including a null times, is turned into the same BusinessException key
        // as a missing period.
        if(period == null){
            Log.v("UpdateHandlerImpl getUpdateTime", "period null");
            throw new BusinessException(Constants.WEBVIEW_ERROR_KEY_START);
        }
        try {
            long time = 0;
            int periodCode = Integer.parseInt(period);
            long timeOld = Long.parseLong(times);
            switch (periodCode) {
                case Constants.WEBVIEW_WIDGET_PERIOD_EVERY_TIME:// 当前状态
                    // Returning the current time makes the period-every-time case always due once
                    // compared.
                    time = DateUtil.getCurrentTime();
                    break;
                case Constants.WEBVIEW_WIDGET_PERIOD_DAY:// 天更新
                    time = DateUtil.getTimeOfDay(timeOld);
                    break;
                case Constants.WEBVIEW_WIDGET_PERIOD_WEEK:// 周更新
                    time = DateUtil.getTimeOfWeek(timeOld);
                    break;
                case Constants.WEBVIEW_WIDGET_PERIOD_MONTH:// 月更新
                    time = DateUtil.getTimeOfMonth(timeOld);
                    break;
            }
            return time;
        } catch (Exception e) {
            Log.v("UpdateHandlerImpl getUpdateTime", "error");
           throw new BusinessException(Constants.WEBVIEW_ERROR_KEY_START);
        }  
    }
    
    public UpdateWidgetService getUpdateService() {
        return updateWidgetService;
    }

    /**
     * Every command uses this service both for its input intent and for its broadcasts, so
     * replacing it redirects all later work.
     */
    public void setUpdateService(UpdateWidgetService updateService) {
        this.updateWidgetService = updateService;
    }

}
