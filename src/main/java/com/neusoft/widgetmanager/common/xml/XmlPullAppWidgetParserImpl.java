/*
 * Reads a widget configuration document with an XmlPull parser and builds a WidgetEntity from it.
 * The input comes from BaseParser.getInputStream, so setFileUrl must be called before parse. The
 * event loop creates the entity at START_DOCUMENT. It fills it from the attributes of the widget
 * element and from the name, update, icon and content elements, matched case-insensitively at any
 * depth. Any failure is logged and rethrown as BusinessException with INSTALL_EXECEPTION_SYSTEM.
 */
package com.neusoft.widgetmanager.common.xml;

import android.util.Log;
import android.util.Xml;

import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.common.util.Constants;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 【Class Name】 XmlPullAppWidgetParserImpl <br>
 * 【Description】 基于XmlPull的解析者实现<br>
 * <br>
 */
public class XmlPullAppWidgetParserImpl extends BaseParser {

    /**
     * Tag names are compared with equalsIgnoreCase. Attribute lookups through
     * getAttributeValue(null, ...) match these spellings exactly.
     */
    private final String WIDGET = "widget";

    private final String VERSION = "version";

    private final String HEIGHT = "height";

    private final String WIDTH = "width";

    private final String UUID = "id";

    private final String NAME = "name";

    private final String ICON = "icon";

    private final String SRC = "src";

    private final String CONTENT = "content";

    private final String UPDATE = "update";

    private final String HREF = "href";

    private final String PERIOD = "period";

    /**
     * @see com.neusoft.widgetmanager.common.xml.IParser#parse()
     */
    @Override
    public WidgetEntity parse() throws Exception {
        Log.d("XmlPullAppWidgetParserImpl.parse: ", "parse widget config xml file.");
        // 接受解析内容
        WidgetEntity widgetEntity = null;

        // 用于解析XML的解析者
        XmlPullParser parser = Xml.newPullParser();

        // Passing null as the encoding to setInput lets the parser take the encoding from the
        // document itself.
        try {

            // 设置解析的数据源
            parser.setInput(this.getInputStream(), null);
            int eventType = parser.getEventType();
            String name = null;
            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {

                switch (eventType) {
                // 如果開始節點
                    case XmlPullParser.START_DOCUMENT:
                        // The pull parser reports START_DOCUMENT before any START_TAG, so the
                        // entity already exists when the setters below run.
                        if (widgetEntity == null) {
                            widgetEntity = new WidgetEntity();
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        // Tags are matched by name regardless of nesting. A later element with the
                        // same name overwrites the value stored from an earlier one.
                        name = parser.getName();

                        // 构建父结点
                        if (name.equalsIgnoreCase(WIDGET)) {
                            // 版本信息
                            widgetEntity.setStrVersion(parser.getAttributeValue(null, VERSION));
                            // A missing height or width stays null. A non-integer value throws
                            // NumberFormatException, which surfaces as BusinessException(INSTALL_EXECEPTION_SYSTEM).
                            Integer intHeight = parser.getAttributeValue(null, HEIGHT) == null ? null : Integer
                                    .parseInt(parser.getAttributeValue(null, HEIGHT));
                            Integer intWidth = parser.getAttributeValue(null, WIDTH) == null ? null : Integer
                                    .parseInt(parser.getAttributeValue(null, WIDTH));
                            widgetEntity.setIntHeight(intHeight);
                            widgetEntity.setIntWidth(intWidth);
                            widgetEntity.setStrUuid(parser.getAttributeValue(null, UUID));
                        }

                        // 构建子结点
                        // 名称
                        else if (name.equalsIgnoreCase(NAME)) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the next() call below moves past the closing tag. Child
                            // elements inside name make nextText throw.
                            widgetEntity.setStrName(parser.nextText());
                        }
                        // 更新地址
                        else if (name.equalsIgnoreCase(UPDATE)) {
                            // Each attribute is copied only when present, so a missing href or
                            // period leaves the entity's current value untouched.
                            if (parser.getAttributeValue(null, HREF) != null) {
                                widgetEntity.setStrUpdate(parser.getAttributeValue(null, HREF));
                            }
                            if (parser.getAttributeValue(null, PERIOD) != null) {
                                widgetEntity.setPeriod(parser.getAttributeValue(null, PERIOD));
                            }

                        }
                        // 图标
                        else if (name.equalsIgnoreCase(ICON)) {
                            // A missing src attribute stores null as the path, and the same holds
                            // for content below.
                            widgetEntity.setStrIcon(parser.getAttributeValue(null, SRC));
                        }
                        // 实际文件
                        else if (name.equalsIgnoreCase(CONTENT)) {
                            widgetEntity.setStrContent(parser.getAttributeValue(null, SRC));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                // Text, comment and end-tag events fall through the switch unchanged and only
                // advance the parser.
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("XmlPullWidgetParserImpl.parse: ", "got exception.", e);
            throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
        }
        return widgetEntity;
    }
}
