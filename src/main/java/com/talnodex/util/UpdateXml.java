/*
 * Turns XML from a file or a string into a dom4j Document, and rewrites the "value" attribute of
 * the first item element. Every parse goes through parseText, whose entity resolver replaces each
 * external entity with empty content so none are fetched. Read and parse failures are printed, and
 * a parse failure yields null.
 */
package com.talnodex.util;

import com.talnodex.log.HLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UpdateXml {

	public static Document loadXml(String filename) {
		Document m_doc = null;
		String xmldata = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
			// Reads lines while the reader reports data ready and appends "\n" to each,
			// normalising line endings. If reading fails, whatever text was collected so far is
			// still parsed.
			while (br.ready()) {
				String myreadline = br.readLine();
				xmldata = xmldata + myreadline + "\n";
			}
			br.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			m_doc = parseText(xmldata);
		} catch (DocumentException e) {
			e.printStackTrace();

		}

		return m_doc;
	}

	public static Document toDoucment(String xml) {
		Document m_doc = null;
		try {
			m_doc = parseText(xml);
		} catch (DocumentException e) {
			e.printStackTrace();

		}

		return m_doc;
	}

	// 解析XML文本，外部实体一律解析为空内容
	private static Document parseText(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {

			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning an empty source rather than null matters, since SAX treats null as a
				// request for default resolution of the system id.
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(text));
	}

	public static String xmlUpdateDemo(String xmldata, String visit_code) {
		StringWriter xml = new StringWriter();
		try {
			// Only IOException is caught here. A null document from a parse failure, or a root
			// with no item children, lets a runtime exception reach the caller.
			Document document = toDoucment(xmldata);
			@SuppressWarnings("unchecked")
			List<Element> cmds = document.getRootElement().elements("item"); // 根节点下名字为item的元素节点
			Element cmd = cmds.get(0);// 取第一个item元素
			cmd.setAttributeValue("value", visit_code);
			XMLWriter writer = new XMLWriter(xml);
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			HLog.d("UpdateXml", "exception e");
			HLog.i("UpdateXml", "[UpdateXml] xmlUpdateDemo IO exception : " + e.toString());
		}
		// Returns the serialized document, or only the part written before an IO error.
		return xml.toString();
	}

}
