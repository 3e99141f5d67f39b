package com.soldaren.util;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.kernel.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the server's ring lists and the app's own ring files: a root element (its "hasmore"
 * attribute is 1 while more pages follow) with one "ring" element per ring.
 */
public class UserDataParser {

    private static final String TAG = "UserDataParser";

    /** A ring list from a stream, or null when it is no such XML. */
    public static ListContent<RingData> parseListContent(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(in);
            Element root = doc.getDocumentElement();
            ListContent<RingData> content = new ListContent<>();
            content.hasMore = "1".equals(root.getAttribute("hasmore"));
            NodeList rings = root.getElementsByTagName("ring");
            for (int i = 0; i < rings.getLength(); i++) {
                content.data.add(parseRing(rings.item(i).getAttributes()));
            }
            return content;
        } catch (Exception e) {
            Logger.warn(TAG, "not a ring list: " + e);
            return null;
        }
    }

    /** A ring list saved in a file. */
    public static ListContent<RingData> parse(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return parseListContent(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static int intAttr(NamedNodeMap attrs, String name) {
        return DateUtils2.parseInt(CommonUtils.getXmlAttribute(attrs, name), 0);
    }

    /** A ring from its element's attributes (the names that the app's ring files use). */
    private static RingData parseRing(NamedNodeMap a) {
        RingData ring = new RingData();
        ring.rid = CommonUtils.getXmlAttribute(a, "rid");
        ring.name = CommonUtils.getXmlAttribute(a, "name");
        ring.longName = CommonUtils.getXmlAttribute(a, "longName");
        ring.artist = CommonUtils.getXmlAttribute(a, "artist");
        ring.uid = CommonUtils.getXmlAttribute(a, "uid");
        ring.duration = intAttr(a, "duration");
        ring.score = intAttr(a, "score");
        ring.playcnt = intAttr(a, "playcnt");
        ring.baiduURL = CommonUtils.getXmlAttribute(a, "bdurl");
        ring.setHighAACBitrate(intAttr(a, "hbr"));
        ring.setHighAACURL(CommonUtils.getXmlAttribute(a, "hurl"));
        ring.setLowAACBitrate(intAttr(a, "lbr"));
        ring.setLowAACURL(CommonUtils.getXmlAttribute(a, "lurl"));
        ring.setMp3Bitrate(intAttr(a, "mp3br"));
        ring.setMp3URL(CommonUtils.getXmlAttribute(a, "mp3url"));
        ring.isNew = intAttr(a, "isnew");
        ring.cid = CommonUtils.getXmlAttribute(a, "cid");
        ring.valid = CommonUtils.getXmlAttribute(a, "valid");
        ring.hasmedia = intAttr(a, "hasmedia");
        ring.singerId = CommonUtils.getXmlAttribute(a, "singerId");
        ring.ctcid = CommonUtils.getXmlAttribute(a, "ctcidv1");
        ring.ctvalid = CommonUtils.getXmlAttribute(a, "ctvalidv1");
        ring.cthasmedia = intAttr(a, "cthasmedia");
        ring.ctVip = intAttr(a, "ctvip");
        ring.ctWavUrl = CommonUtils.getXmlAttribute(a, "wavurl");
        ring.cuvip = intAttr(a, "cuvip");
        ring.cuftp = CommonUtils.getXmlAttribute(a, "cuftp");
        ring.cucid = CommonUtils.getXmlAttribute(a, "cucid");
        ring.cusid = CommonUtils.getXmlAttribute(a, "cusid");
        ring.cuurl = CommonUtils.getXmlAttribute(a, "cuurl");
        ring.cuvalid = CommonUtils.getXmlAttribute(a, "cuvalid");
        ring.hasshow = intAttr(a, "hasshow");
        ring.isHot = intAttr(a, "ishot");
        ring.userHead = CommonUtils.getXmlAttribute(a, "head_url");
        ring.commentNum = intAttr(a, "comment_num");
        ring.date = CommonUtils.getXmlAttribute(a, "date");
        ring.downQuality = intAttr(a, "down_quality");
        ring.sheetIds = CommonUtils.getXmlAttribute(a, "sheetIds");
        ring.trend = CommonUtils.getXmlAttribute(a, "trend");
        ring.charge = intAttr(a, "charge");
        ring.tags = CommonUtils.getXmlAttribute(a, "tags");
        ring.vurl = CommonUtils.getXmlAttribute(a, "vurl");
        return ring;
    }
}
