package com.neusoft.API.Widget.Device;

/**
 * The XML writer of the request tasks: kxml2's serializer.
 */
class FastXmlSerializer extends org.kxml2.io.KXmlSerializer {}
