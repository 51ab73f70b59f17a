package com.eldero.common.util.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.common.util.SSOXMLParser;
import com.eldero.common.util.YamlHandler;

import java.io.File;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XML edited, saved and read back (XmlDocument, XmlObject, SSOXMLParser, XmlUtil), YAML edits. */
public class XmlYamlEditTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Site {
		String name;
		Date opened;
		int port;
	}

	@Test
	public void xmlDocumentEditSavedAndReadBack() throws Exception {
		XmlDocument doc = new XmlDocument();
		doc.createRoot("config");
		assertTrue(doc.addNode("config/hosts", "host", "a.example", Collections.singletonMap("port", "81"), false));
		assertTrue(doc.addNodeCDATA("config/hosts", "note", "x < y"));
		doc.addNode("config", "old", "gone");
		assertTrue(doc.updateNode("config/hosts/host", "b.example"));
		assertTrue(doc.removeNode("config/old"));
		File file = tmp.newFile("config.xml");
		assertTrue(doc.saveAs(file));

		XmlDocument back = new XmlDocument();
		back.read(file);
		XmlNode host = back.getXmlNode("/config/hosts/host");
		assertEquals("b.example", host.getContent());
		assertEquals("81", host.getAttr("port"));
		assertEquals("x < y", back.getXmlNode("/config/hosts/note").getContent());
		assertFalse(back.isExist("/config/old"));
		assertEquals(2, back.getXmlNodes("/config/hosts/*").size());
	}

	@Test
	public void xmlObjectRoundTripWithDatesAndCdata() {
		Site site = new Site();
		site.name = "a & b";
		site.opened = new Date(1700000000000L / 1000 * 1000);
		site.port = 8443;
		XmlObject xo = new XmlObject();
		xo.setNodeToClass("site", Site.class);
		String xml = xo.toXml(site);
		assertTrue(xml, xml.contains("<name><![CDATA[a & b]]></name>"));
		XmlObject reader = new XmlObject();
		reader.setNodeToClass("site", Site.class);
		reader.read(xml);
		Site back = reader.getObject();
		assertEquals("a & b", back.name);
		assertEquals(site.opened, back.opened);
		assertEquals(8443, back.port);

		// a caller's class outside the library's packages
		XmlObject flag = new XmlObject();
		flag.setNodeToClass("flag", MutableBoolean.class);
		flag.read("<flag><value>true</value></flag>");
		assertEquals(new MutableBoolean(true), flag.getObject());
	}

	@Test
	public void ssoParserReadsChildrenAndValuesAndXmlUtilFilters() {
		SSOXMLParser p = new SSOXMLParser(new StringReader(
				"<r><user><id>1</id><name> ann </name></user><user><id>2</id></user></r>"));
		List<Map<String, String>> users = p.getChildsText("/r/user");
		assertEquals(2, users.size());
		assertEquals(" ann ", users.get(0).get("name"));
		assertArrayEquals(new String[] { "1", "2" }, p.getNodeValue("/r/user/id"));
		assertNull(p.getNodeValue(""));
		assertEquals("a b\tc", XmlUtil.filterIllegalCharacter("a\u0001b\tc"));
	}

	@Test
	public void yamlEditsReadBack() {
		YamlHandler yaml = YamlHandler.getInstance("server:\n  port: 8080\n  host: a\nname: demo\n");
		assertTrue(yaml.updateYaml("server.port", 9090));
		assertFalse(yaml.updateYaml("server.missing", 1));
		assertTrue(yaml.insertYaml("db.pool.size", 5));
		assertTrue(yaml.deleteYaml("server.host"));
		assertTrue(yaml.updateYaml("name", "renamed"));
		YamlHandler back = YamlHandler.getInstance(yaml.getContent());
		assertTrue(back.updateYaml("server.port", 9090));
		assertTrue(back.updateYaml("db.pool.size", 5));
		assertFalse(back.updateYaml("server.host", "a"));
		assertTrue(yaml.getContent(), yaml.getContent().contains("port: 9090"));
		assertTrue(yaml.getContent(), yaml.getContent().contains("name: renamed"));
	}
}
