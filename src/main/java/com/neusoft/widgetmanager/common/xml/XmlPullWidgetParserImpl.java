/*
 * Reads a widget-list XML document from the inherited input stream with an Android pull parser and
 * builds a WidgetContainerStruct holding page and dock widget lists. The page-widget and
 * dock-widget section tags set a routing flag. Each widget start tag creates a new WidgetEntity
 * and fills it from attributes, and the child tags that follow fill its text fields. The widget
 * end tag finishes the entity and files it into the list named by the current flag. Tag names
 * match ignoring case, and unknown tags are skipped.
 */
package com.neusoft.widgetmanager.common.xml;

import android.util.Log;
import android.util.Xml;

import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import org.xmlpull.v1.XmlPullParser;

/**
 * xmlpull实现的Widget XML解析工具类。<br>
 * 解析器xml文件使用。
 */
public class XmlPullWidgetParserImpl extends BaseParser {

	////////////////////////////////////////////////////////////////////////////
	//
	// 属性定义                                                                 
	//
	////////////////////////////////////////////////////////////////////////////
	/**
	 * 根标签
	 */
	private final String WIDGET_LIST = "widget-list";

	/**
	 * 子标签 href
	 */
	private final String HREF = "href";

	/**
	 * 子标签 dock num
	 */
	private final String DOCK_NUM = "dock-num";

	/**
	 * 子标签 widget
	 */
	private final String WIDGET = "widget";

	/**
	 * 子标签 version
	 */
	private final String VERSION = "version";

	/**
	 * 子标签 height
	 */
	private final String HEIGHT = "height";

	/**
	 * 子标签 width
	 */
	private final String WIDTH = "width";

	/**
	 * 子标签 size
	 */
	private final String SIZE = "size";

	/**
	 * 子标签 category id
	 */
	private final String CATEGORY_ID = "category-id";

	/**
	 * 子标签 update
	 */
	private final String UPDATE = "update";

	/**
	 * 子标签 period
	 */
	private final String PERIOD = "period";

	/**
	 * 子标签 uuid
	 */
	private final String UUID = "uuid";

	/**
	 * 子标签 name
	 */
	private final String NAME = "name";

	/**
	 * 子标签 rating
	 */
	private final String RATING = "rating";

	/**
	 * 子标签 icon
	 */
	private final String ICON = "icon";

	/**
	 * 子标签 content
	 */
	private final String CONTENT = "content";

	/**
	 * 子标签 file name
	 */
	private final String FILE_NAME = "file-name";
	
	/**
	 * Names of the installed-folder child and the two section tags; the section names also serve
	 * as the values of the routing flag in parse.
	 */
	private final String INSTALLED_FOLDER = "installed-folder";
	private final String PAGE_WIDGET = "page-widget";
	private final String DOCK_WIDGET = "dock-widget";

	////////////////////////////////////////////////////////////////////////////
	//
	// public                                                               
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * <p>Description:解析器</p>
	 *
	 * @return XML解析结束后的Object对象
	 */
	public WidgetContainerStruct parse() {
		// widgetEntity is the widget being filled and strFlag the last section tag seen; both
		// persist across loop iterations, so child tags and the end tag act on the most recent
		// widget start tag.
		WidgetContainerStruct widgetListEntity = null;
		WidgetEntity widgetEntity = null;
		XmlPullParser parser = Xml.newPullParser();
		String strFlag = null;

		try {
			// A null encoding lets the pull parser detect the encoding itself.
			parser.setInput(this.getInputStream(), null);
			int eventType = parser.getEventType();
			/* 是否继续遍历标志 */
			boolean done = false;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
					/* 事件开始 */
					case XmlPullParser.START_DOCUMENT:
						/* 容器对象为空的情况下 */
						if (widgetListEntity == null) {
							/* widget列表容器对象 */
							widgetListEntity = new WidgetContainerStruct();
						}
						break;

					/* 标签开始 */
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(this.WIDGET_LIST)) {
							break;
							
						} else if (name.equalsIgnoreCase(PAGE_WIDGET)) {
							strFlag = PAGE_WIDGET;
							break;
							
						} else if (name.equalsIgnoreCase(DOCK_WIDGET)) {
							strFlag = DOCK_WIDGET;
							break;
							
						} else if (name.equalsIgnoreCase(this.WIDGET)) {
							// Height, width and size are optional numeric attributes; a
							// non-numeric value throws NumberFormatException, which the catch
							// below turns into a RuntimeException.
							widgetEntity = new WidgetEntity();
							widgetEntity.setStrVersion(parser.getAttributeValue(null, this.VERSION));

							/* 子标签 height */
							if (parser.getAttributeValue(null, this.HEIGHT) != null) {
								widgetEntity.setIntHeight(Integer.parseInt(parser.getAttributeValue(null,
										this.HEIGHT)));
							}

							/* 子标签 width */
							if (parser.getAttributeValue(null, this.WIDTH) != null) {
								widgetEntity.setIntWidth(Integer.parseInt(parser.getAttributeValue(null, this.WIDTH)));
							}

							/* 子标签size 可能不存在 */
							if (parser.getAttributeValue(null, this.SIZE) != null) {
								widgetEntity.setLSize(Long.parseLong(parser.getAttributeValue(null, this.SIZE)));
							}
							break;
							
						} else if (name.equalsIgnoreCase(this.CATEGORY_ID)) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next() at the bottom of the loop moves past it. This and
							// the following child tags rely on a widget start tag coming first,
							// since widgetEntity is only created there.
							widgetEntity.setIntCategoryId(Integer.parseInt(parser.nextText()));
							break;
							
						} else if (name.equalsIgnoreCase(this.UPDATE)) {
								/* 如果href不为空则将不为空的值设到对象中 */
							if (parser.getAttributeValue(null, this.HREF) != null) {
								// update takes its values from the href and period attributes, not
								// from text; an absent attribute leaves that field untouched.
								widgetEntity.setStrUpdate(parser.getAttributeValue(null, this.HREF));
							}

							/* 如果period不为空则将不为空的值设到对象中 */
							if (parser.getAttributeValue(null, this.PERIOD) != null) {
								widgetEntity.setPeriod(parser.getAttributeValue(null, this.PERIOD));
							}
							break;
							
						} else if (name.equalsIgnoreCase(this.UUID)) {
							widgetEntity.setStrUuid(parser.nextText());
							break;
							
						} else if (name.equalsIgnoreCase(this.NAME)) {
							widgetEntity.setStrName(parser.nextText());
							break;
							
						} else if (name.equalsIgnoreCase(this.RATING)) {
							widgetEntity.setStrRating(parser.nextText());
							break;
							
						} else if (name.equalsIgnoreCase(this.ICON)) {
							widgetEntity.setStrIcon(parser.nextText());
							break;
							
						} else if (name.equalsIgnoreCase(this.CONTENT)) {
							widgetEntity.setStrContent(parser.nextText());
							break;
							
						} else if (name.equalsIgnoreCase(this.FILE_NAME)) {
							widgetEntity.setStrFilename(parser.nextText());
							break;
							
						} else if (name.equalsIgnoreCase(this.INSTALLED_FOLDER)) {
							widgetEntity.setStrInstalledFolder(parser.nextText());
						}

						break;

					/* 事件结束 */
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(this.WIDGET) && widgetEntity != null) {
							// Example: installed-folder "Apps/Clock/" and content "index.html"
							// give content "apps/clock/index.html", and the icon is prefixed the
							// same way. Each widget therefore needs an installed-folder child
							// before its end tag.
							widgetEntity.setStrContent(widgetEntity.getStrInstalledFolder().toLowerCase() + widgetEntity.getStrContent());
							widgetEntity.setStrIcon(widgetEntity.getStrInstalledFolder().toLowerCase() + widgetEntity.getStrIcon());
							// Widgets read before any section tag have a null flag and are not
							// stored; the flag is never reset, so a widget after the dock section
							// closes still goes to the dock list.
							if (PAGE_WIDGET.equals(strFlag)) {
								widgetListEntity.putPageWidget(widgetEntity);
							} else if (DOCK_WIDGET.equals(strFlag)) {
								widgetListEntity.putDockWidget(widgetEntity);
							}
						}
						break;

					default:
						break;
				}

				/* 继续遍历下一个项目 */
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("XmlPullWidgetParserImpl.parse: ", "got exception.", e);
			// Every failure, including number format and I/O errors, reaches the caller as an
			// unchecked RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}

		// The container is created on START_DOCUMENT, the first event after setInput, so a
		// successful parse returns a non-null container even when the document holds no widgets.
		return widgetListEntity;
	}
}
