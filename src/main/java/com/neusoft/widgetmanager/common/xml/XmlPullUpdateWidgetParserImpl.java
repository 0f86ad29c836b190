/*
 * Reads a widget-list XML document with a pull parser and builds a WidgetContainerStruct that
 * holds one WidgetEntity per widget element. A page-widget or dock-widget start tag sets a flag,
 * and when a widget end tag arrives that flag picks which list the finished entity goes into.
 * Child text tags such as uuid, name and icon fill fields of the most recently opened widget. Any
 * parse or number-format failure is logged and rethrown unchecked.
 */
package com.neusoft.widgetmanager.common.xml;

import android.util.Log;
import android.util.Xml;

import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import org.xmlpull.v1.XmlPullParser;

/**
 * class for parser widget info xml
 */
public class XmlPullUpdateWidgetParserImpl extends BaseParser {

	private final String WIDGET_LIST = "widget-list";
	private final String DOCK_NUM = "dock-num";
	private final String WIDGET = "widget";
	private final String VERSION = "version";
	private final String HEIGHT = "height";
	private final String WIDTH = "width";
	private final String SIZE = "size";
	private final String CATEGORY_ID = "category-id";
	private final String UUID = "uuid";
	private final String NAME = "name";
	private final String RATING = "rating";
	private final String ICON = "icon";
	private final String CONTENT = "content";
	private final String FILE_NAME = "file-name";
	private final String INSTALLED_FOLDER = "installed-folder";
	private final String PAGE_WIDGET = "page-widget";
	private final String DOCK_WIDGET = "dock-widget";
	
	private String strSource = null;

	
	public XmlPullUpdateWidgetParserImpl(){
	}
	
	@Override
	public WidgetContainerStruct parse() {
		WidgetContainerStruct widgetListEntity = null;
		WidgetEntity widgetEntity = null;
		// Holds the last page-widget or dock-widget tag seen and stays set until the next one, so
		// a widget met before either tag is built but put into no list.
		String strFlag = null;
		
		XmlPullParser parser = Xml.newPullParser(); 

		try {
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(getInputStream(), null);
			
			int eventType = parser.getEventType();
			
			boolean done = false;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {

				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					if(widgetListEntity == null) {
						widgetListEntity = new WidgetContainerStruct();
					}
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase(WIDGET_LIST)) {
						// root tag, nothing to read
					}else if(name.equalsIgnoreCase(PAGE_WIDGET)){
						strFlag = PAGE_WIDGET;
					}else if(name.equalsIgnoreCase(DOCK_WIDGET)){
						strFlag = DOCK_WIDGET;
					}else if (name.equalsIgnoreCase(WIDGET)) {
						// A new entity for each widget tag; every child tag read after it writes
						// into this object.
						widgetEntity = new WidgetEntity();
						
						widgetEntity.setStrVersion(parser.getAttributeValue(null, VERSION));
						if(parser.getAttributeValue(null, HEIGHT) != null) {
							// Integer.parseInt throws on a non-numeric value, which reaches the
							// catch below and ends the whole parse.
							widgetEntity.setIntHeight(Integer.parseInt(parser.getAttributeValue(null, HEIGHT)));
						}
						if(parser.getAttributeValue(null, WIDTH) != null) {
							widgetEntity.setIntWidth(Integer.parseInt(parser.getAttributeValue(null, WIDTH)));
						}
						if(parser.getAttributeValue(null, SIZE) != null) {
							widgetEntity.setLSize(Long.parseLong(parser.getAttributeValue(null, SIZE)));
						}
					}else if(name.equalsIgnoreCase(CATEGORY_ID)){
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, so the next() at the loop's end moves past that element.
						widgetEntity.setIntCategoryId(Integer.parseInt(parser.nextText()));
					}else if(name.equalsIgnoreCase(UUID)){
						widgetEntity.setStrUuid(parser.nextText());
					}else if(name.equalsIgnoreCase(NAME)){
						widgetEntity.setStrName(parser.nextText());
					}else if(name.equalsIgnoreCase(RATING)){
						widgetEntity.setStrRating(parser.nextText());
					}else if(name.equalsIgnoreCase(ICON)){
						widgetEntity.setStrIcon(parser.nextText());						
					}else if(name.equalsIgnoreCase(CONTENT)){
						widgetEntity.setStrContent(parser.nextText());
					}else if(name.equalsIgnoreCase(FILE_NAME)){
						widgetEntity.setStrFilename(parser.nextText());
					}else if(name.equalsIgnoreCase(INSTALLED_FOLDER)){
						widgetEntity.setStrInstalledFolder(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					
					// Placement waits for the end tag so all child fields are set first; for
					// example, a widget inside a dock-widget element goes to putDockWidget.
					if(parser.getName().equalsIgnoreCase(WIDGET) && widgetEntity != null) {
						if(PAGE_WIDGET.equals(strFlag)){
							widgetListEntity.putPageWidget(widgetEntity);
						}else if(DOCK_WIDGET.equals(strFlag)){
							widgetListEntity.putDockWidget(widgetEntity);
						}
					}
					
					break;
				}
				eventType = parser.next();				
			}
			return widgetListEntity;
		} catch (Exception e) {
			Log.e("XmlPullWidgetParserImpl.parse: ", "got exception.", e);
			// Wrapping lets parse() throw checked parser and I/O exceptions without declaring
			// them.
			throw new RuntimeException(e);
		}
	}
	
	public void setStrSource(String strSource) {
		this.strSource = strSource;
	}
}
