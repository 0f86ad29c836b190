package com.neusoft.widgetmanager.common.xml;

import android.util.Log;
import android.util.Xml;

import com.neusoft.widgetmanager.entity.validWidgetEntity;
import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.common.util.Constants;

import org.xmlpull.v1.XmlPullParser;

/**
 * class for parser configure xml for widget
 */
public class XmlPullAppWidgetParserImplforCheck extends BaseParser {

	private XmlPullParser parser = Xml.newPullParser();
	private validWidgetEntity validwidget = null;

	private String nameText;

	private int mWidgetTagNum = 0;

	// keywords in xml
	private static final String PREFERENCE = "preference";
	private static final String FEATURE = "feature";
	private static final String PARAM = "param";
	private static final String CONTENT = "content";
	private static final String LICENSE = "license";
	private static final String AUTHOR = "author";
	private static final String DESCRIPTION = "description";
	private static final String NAME = "name";
	private static final String VIEWMODES = "viewmodes";
	private static final String VERSION = "version";
	private static final String WIDGET = "widget";
	private static final String UUID = "id";
	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";
	private static final String XMLNS = "xmlns";
	private static final String READONLY = "readonly";
	private static final String HREF = "href";
	private static final String EMAIL = "email";
	private static final String SHORT = "short";
	private static final String DIR = "dir";
	private static final String LANG = "lang";
	private static final String XMLLANG = "xml:lang";
	private static final String ICON = "icon";
	private static final String REQUIRED = "required";
	private static final String UPDATE = "update";
	private static final String PERIOD = "period";
	private static final String SRC = "src";
	private static final String SPAN = "span";
	private static final String ALGORITHM = "algorithm";
	private static final String DECRYPT = "decrypt";
	private static final String StrTRUE = "true";
	private static final String StrFALSE = "false";

	/**
	 * Space character<br>
	 * U+0009
	 * CHARACTER TABULATION (tab)<br>
	 * U+000A
	 * LINE FEED (LF)<br>
	 * U+000B
	 * LINE TABULATION<br>
	 * U+000C
	 * FORM FEED (FF)<br>
	 * U+000D
	 * CARRIAGE RETURN (CR)<br>
	 * U+0020
	 * SPACE<br>
	 * U+0085
	 * NEXT LINE<br>
	 * U+00A0
	 * NO-BREAK SPACE<br>
	 * U+1680
	 * OGHAM SPACE MARK<br>
	 * U+180E
	 * MONGOLIAN VOWEL SEPARATOR<br>
	 * U+2000
	 * EN QUAD<br>
	 * U+2001
	 * EM QUAD<br>
	 * U+2002
	 * EN SPACE<br>
	 * U+2003
	 * EM SPACE<br>
	 * U+2004
	 * THREE-PER-EM SPACE<br>
	 * U+2005
	 * FOUR-PER-EM SPACE<br>
	 * U+2006
	 * SIX-PER-EM SPACE<br>
	 * U+2007
	 * FIGURE SPACE<br>
	 * U+2008
	 * PUNCTUATION SPACE<br>
	 * U+2009
	 * THIN SPACE<br>
	 * U+200A
	 * HAIR SPACE<br>
	 * U+2028
	 * LINE SEPARATOR<br>
	 * U+2029
	 * PARAGRAPH SEPARATOR<br>
	 * U+202F
	 * NARROW NO-BREAK SPACE<br>
	 * U+205F
	 * MEDIUM MATHEMATICAL SPACE<br>
	 * U+3000
	 * IDEOGRAPHIC SPACE<br>
	 */
	private static final char[] White_Space = {
		'\u0085', '\u00A0', '\u1680',
		'\u180E', '\u2028', '\u2029', '\u202F', '\u205F', '\u3000',
		' ', '\t', '\n', '\u000B','\f', '\r',
		'\u2000', '\u2001', '\u2002', '\u2003', '\u2004', '\u2005','\u2006', '\u2007',
		'\u2008', '\u2009','\u200A'};

	public XmlPullAppWidgetParserImplforCheck() {
	}

	@Override
	public validWidgetEntity parse() throws Exception {
		Log.d("XmlPullAppWidgetParserImpl.parse: ", "parse widget config xml file.");

		try {
			parser.setInput(getInputStream(), null);

			int eventType = parser.getEventType();

			boolean done = false;
			boolean srcIsNull = true;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					if (null == this.validwidget) {
						this.validwidget = new validWidgetEntity();
					}
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase(WIDGET)) {
						
						mWidgetTagNum++; //Only one widget allowed
						
						if( 1 < parser.getDepth() || 1 < mWidgetTagNum ){
							Log.v("widget depth", String.valueOf(parser.getDepth()));
							sendErrorInfo("tag WIDGET error");							
						}
						

						               
						if(!"http://www.w3.org/ns/widgets".equalsIgnoreCase(parser.getNamespace())){
                            this.sendErrorInfo("namespace error");
                            return null;
                        }
						

						Log.i(XMLNS, parser.getNamespace());
						validwidget.setWidget_xmlns(parser.getNamespace());
						
						if (null != parser.getAttributeValue(null, VERSION)) {

							if (null != validwidget.getWidget_version()) {
								parser.next();
							} else {
								Log.i(VERSION, parser.getAttributeValue(null, VERSION));
								validwidget.setWidget_version(parser.getAttributeValue(null, VERSION));
							}
						}

						String strViewContent = parser.getAttributeValue(null, VIEWMODES);
						if (null != strViewContent) {

							if (null != validwidget.getWidget_viewmodes()) {
								parser.next();
							} else {
								Log.i(VIEWMODES, parser.getAttributeValue(null, VIEWMODES));
								validwidget.setWidget_viewmodes(parser.getAttributeValue(null, VIEWMODES));
							}
						}
						
						Integer intHeight = null;
						Integer intWidth = null;
						
						if(null != parser.getAttributeValue(null, HEIGHT)){
							intHeight = strToInt(parser.getAttributeValue(null, HEIGHT));
						}
						
						if(null != parser.getAttributeValue(null, WIDTH)){
							intWidth = strToInt(parser.getAttributeValue(null, WIDTH));
						}

						
						
						if(null != intHeight ){
							if( 0 == validwidget.getWidget_height() && intHeight > 0 ){
								Log.i(HEIGHT, String.valueOf(intHeight));
								validwidget.setWidget_height(intHeight);
							}else{
								validwidget.setWidget_height(0);
							}
						}
						
						if(null != intWidth){
                            if( 0 == validwidget.getWidget_width() && intWidth > 0 ){
                                Log.i(WIDTH, String.valueOf(intWidth));
                                validwidget.setWidget_width(intWidth);
                            }else{
                                validwidget.setWidget_width(0);
                            }
                        }

						

						if (null != parser.getAttributeValue(null, UUID)) {

							if (null != validwidget.getWidget_id()) {
								sendErrorInfo("too many id");
								return null;

							}
							Log.i(UUID, parser.getAttributeValue(null, UUID));
							validwidget.setWidget_id(parser.getAttributeValue(null, UUID));
						}

					} else if (name.equalsIgnoreCase(NAME)) {
						String tmpString;

						if (null != validwidget.getName()) {

							parser.next();
							break;

						}
						if (null != parser.getAttributeValue(null, SHORT)) {
							Log.i("NAME: SHORT", parser.getAttributeValue(null, SHORT));
							tmpString = transformString(parser.getAttributeValue(null, SHORT));
							validwidget.setName_short(tmpString);
						}

						tmpString = readMultiTags(parser);
						if (null != tmpString) {

							Log.i(NAME, tmpString);

							tmpString = transformString(tmpString);
							validwidget.setName(tmpString);

						}

					} else if (name.equalsIgnoreCase(DESCRIPTION)) {

						String description;

						if (null != validwidget.getDescription()) {

							parser.next();
							break;
						}

						description = readMultiTags(parser);
						if (null != description) {

							Log.i(DESCRIPTION, description);

							description = transformString(description);

							validwidget.setDescription(description);

						}

					} else if (name.equalsIgnoreCase(AUTHOR)) {

						if (null == validwidget.getAuthor()) {

							if (null != parser.getAttributeValue(null, HREF)) {
								Log.i("AUTHOR: HREF", parser.getAttributeValue(null, HREF));
								validwidget.setAuthor_href(parser.getAttributeValue(null, HREF));
							}
							if (null != parser.getAttributeValue(null, EMAIL)) {
								Log.i("AUTHOR : EMAIL", parser.getAttributeValue(null, EMAIL));
								validwidget.setAuthor_email(parser.getAttributeValue(null, EMAIL));
							}

						}

					} else if (name.equalsIgnoreCase(LICENSE)) {

						if (null != validwidget.getLicense() || null != validwidget.getLicense_href()) {

							parser.next();
							break;
						}

						if (null != parser.getAttributeValue(null, HREF)) {
							validwidget.setLicense_href(parser.getAttributeValue(null, HREF));

							String tmpString = transformString(readMultiTags(parser));

							validwidget.setLicense(tmpString);
						}

					} else if (name.equalsIgnoreCase(UPDATE)) {
						if (null != parser.getAttributeValue(null, HREF)) {
							if (null != validwidget.getUpdate_href()) {
								sendErrorInfo("too many update");
								return null;
							}
							validwidget.setUpdate_href(parser.getAttributeValue(null, HREF));
						}

						if (null != parser.getAttributeValue(null, PERIOD)) {
							int peroid = strToInt(parser.getAttributeValue(null, PERIOD));

							if (0 <= peroid && 3 >= peroid) {
								validwidget.setPeroid(peroid);
							} else {
								sendErrorInfo("invalid peroid");
								return null;
							}
						}


					} else if (name.equalsIgnoreCase(ICON)) {

						if (null != validwidget.getIcon()) {

							parser.next();
							break;

						}
                        String src = parser.getAttributeValue(null, SRC);

                        if ( null != src && isIconFile(src)) {
                            validwidget.setIcon(parser.getAttributeValue(null, SRC));
                        }
					} else if (name.equalsIgnoreCase(CONTENT) && srcIsNull) {

						if (null != validwidget.getContent()) {

							parser.next();
							break;

						}
						if (null != parser.getAttributeValue(null, SRC)) {
							Log.i("CONTENT ", parser.getAttributeValue(null, SRC));
							validwidget.setContent(parser.getAttributeValue(null, SRC));
						} else {
							srcIsNull = false;
						}
					} else if (name.equalsIgnoreCase(FEATURE)) {

						if (null != parser.getAttributeValue(null, REQUIRED)) {

							if (!StrTRUE.equalsIgnoreCase(parser.getAttributeValue(null, REQUIRED))
									&& !StrFALSE.equalsIgnoreCase(parser.getAttributeValue(null, REQUIRED))) {
								sendErrorInfo("FEATURE :invalid required");
								return null;
							}
						}

					} else if (name.equalsIgnoreCase(PREFERENCE)) {

						if (null != parser.getAttributeValue(null, PREFERENCE)) {

							if (!StrTRUE.equalsIgnoreCase(parser.getAttributeValue(null, READONLY))
									&& !StrFALSE.equalsIgnoreCase(parser.getAttributeValue(null, READONLY))) {
								sendErrorInfo("invalid readonly");
								return null;
							}

						}
					} else if (name.equalsIgnoreCase(DECRYPT)) {

						if (null != validwidget.getDecrypt_algorithm() || null != validwidget.getDecrypt_required()) {
							sendErrorInfo("too many DECRYPT");
							return null;
						}

						if (null != parser.getAttributeValue(null, REQUIRED)) {

							if (!StrTRUE.equalsIgnoreCase(parser.getAttributeValue(null, REQUIRED))
									&& !StrFALSE.equalsIgnoreCase(parser.getAttributeValue(null, REQUIRED))) {
								sendErrorInfo("invalid require");
								return null;
							}

							if (StrTRUE.equalsIgnoreCase(parser.getAttributeValue(null, REQUIRED))) {
								validwidget.setDecrypt_algorithm(parser.getAttributeValue(null, ALGORITHM));
								validwidget.setDecrypt_required(parser.getAttributeValue(null, REQUIRED));
							} else if (StrFALSE.equalsIgnoreCase(parser.getAttributeValue(null, REQUIRED))) {
								validwidget.setDecrypt_algorithm(parser.getAttributeValue(null, ALGORITHM));
								validwidget.setDecrypt_required(parser.getAttributeValue(null, REQUIRED));
							}
						}
					}

					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			Log.e("XmlPullAppWidgetParserImplforCheck: ", "got exception.", e);
			throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
		}

		return this.validwidget;
	}

	
	
	/**
	 * Check if the icon attribute points to a file with valid extensions or not
	 * @param src 
	 * @return boolean true for legal and false for illegal
	 */
    private boolean isIconFile(String src) {
        try{
            String[] iconExtensionName = {"png", "svg", "ico", "gif", "jpg"};

            int dotPos = src.lastIndexOf(".");
            String File_extension_name = src.substring(dotPos, src.length());

            for (int i = 0; i < iconExtensionName.length; i++ ){

               if (("." + iconExtensionName[i]).equalsIgnoreCase(File_extension_name)) {
                    Log.i("CheckW3CFormat", "legal icon file postfix");
                    return true;
                }
                
            }
        }catch(Exception e){
            
        }

        return false;
        
    }
	/**
	 * read all the content and sub content inside the current tag<br>
	 * preCondition : current tag is START_TAG
	 * @param static_parser
	 * @return Content inner the xml with node as root
	 * @throws BusinessException
	 */
	private String readMultiTags(XmlPullParser static_parser) throws BusinessException {
		try {
			String strParserText = parser.getText(); // The first data
			int innerEventType;
			
			if (null == strParserText) {
				strParserText = "";
			}

			innerEventType = parser.next(); // skip START_TAG

			if (XmlPullParser.END_TAG == innerEventType) { // <example/>

				return strParserText;

			}

			// count '<' '>'
			int start_tag_count = 1;

			// begin to read context
			while (start_tag_count != 0) {
				// meet END_DOCUMENT
				if (XmlPullParser.END_DOCUMENT == innerEventType) {
					throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
				}

				// meet START_TAG
				if (XmlPullParser.START_TAG == innerEventType) {
					start_tag_count++;
				} else if (XmlPullParser.END_TAG == innerEventType) {
					start_tag_count--;
				}

				// append all the data under root to Content
				if (null != parser.getText()) {
					strParserText = strParserText + parser.getText();
				}

				innerEventType = parser.next(); // next
			}

			return strParserText;

		} catch (Exception e) { // parse exception
			throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
		}
	}

	/**
	 * String to Int
	 * 
	 * @param strNum
	 * @return zero if failed
	 */
	private int strToInt(String strNum) {
		int i = 0;

		try {
			i = Integer.valueOf(strNum.trim()).intValue();
		} catch (Exception e) {

		}

		return i;
	}

	private void sendErrorInfo(String error) {

		parser = null;
		this.validwidget = null;
		Log.e("config file error", error);
	}

	/**
	 * Replaces every whitespace character with a space, collapses runs of spaces and trims the result
	 */
	private static String transformString(String theString) {

		char char_pre = 0;
		int i;
		char char_cur;
		char[] myBuffer = theString.toCharArray();
		StringBuffer strBuffer = new StringBuffer();

		for (i = 0; i < theString.length(); i++) {
			char_cur = myBuffer[i];
			for (int n = 0; n < White_Space.length; n++) {
				if (char_cur == White_Space[n]) {
					char_cur = ' ';
					break;
				}
			}

			if (' ' == char_cur && ' ' == char_pre)
				continue;

			char_pre = char_cur;
			strBuffer.append(char_cur);
		}
		return strBuffer.toString().trim();
	}
}
