/*
 * Holds one news item and turns it into and back from a single string of fields joined by a
 * separator. A leading version number lets DeserializeByVersion decide how to read the fields. The
 * static helpers look up the transport manager for a transport id through TransportMngFactory to
 * get that transport's news icon, news URL or news colour.
 */
package com.melrovia.apps.rss;

import android.content.Context;

import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

public class News {


    public static final String SERIALIZE_SEPARATOR = ":::";
    public static final int SERIALIZATION_CURRENT_VERSION = 1;
    /**
     * Field count a version-1 string must reach after splitting: version, headline, link, date,
     * transport id and content.
     */
    public static final int NUMBER_PARAMETERS_SERIALIZED_VERSION_1 = 6;

    /**
     * Set to the current version on construction and overwritten with the parsed value on
     * deserialization.
     */
    public int version;
    public String headline;
    public String content;
    public String dateTime;
    public String link;
    public int transportId;


    public News() {
        super();
        this.version = SERIALIZATION_CURRENT_VERSION;
    }

    public String getContent() {
        return this.content;
    }
    public void setContent(String _content) {
        this.content = _content;
    }

    public String getHeadline() {
        return headline;
    }
    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }

    public String getDateTime() {
        return dateTime;
    }
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getTransportId() {
        return transportId;
    }

    public void setTransportId(int type) {
        this.transportId = type;
    }

    public static int getImageResIdForNewsType(Context _context, int _transportId) {

        // Stays -1 when the factory has no manager for the id.
        int retResId = -1;

        ITransportMng transportMng = TransportMngFactory.getTransportMng(_transportId, _context);
        if(transportMng != null) {
            retResId = transportMng.GetTransportResourceId(ITransportMng.TransportResourceType.NEWS_ICON);
        }

        return retResId;
    }

    public static String getURLNewsForNewsType(Context _context, int _transportId) {

        // Stays empty when the factory has no manager for the id; the news tasks then receive this
        // as their URL.
        String UrlRet = "";

        ITransportMng transportMng = TransportMngFactory.getTransportMng(_transportId, _context);
        if(transportMng != null) {
            UrlRet = transportMng.getNewsURL(_context);
        }

        return UrlRet;
    }

    public static int getNewsBackgroundColor(Context _context, int _transportId) {

        ITransportMng transportMng = TransportMngFactory.getTransportMng(_transportId, _context);
        int bgColor = transportMng.GetTransportResourceId(ITransportMng.TransportResourceType.NEWS_COLOR);

        return bgColor;
    }

    //------------------------------------------------------------
    // SERIALIZATION FUNCTIONS
    //------------------------------------------------------------

    public String Serialize() {

        // The field order here must match the indexes in DeserializeByVersion. E.g. version 1,
        // headline Delay, link L, empty date, id 3 and content Text give
        // 1:::Delay:::L::::::3:::Text. A null field is appended as the text null.
        String buffer = "";

        // Add object values
        buffer += this.version;
        buffer += News.SERIALIZE_SEPARATOR;
        buffer += this.headline;
        buffer += News.SERIALIZE_SEPARATOR;
        buffer += this.link;
        buffer += News.SERIALIZE_SEPARATOR;
        buffer += this.dateTime;
        buffer += News.SERIALIZE_SEPARATOR;
        buffer += Integer.toString(this.transportId);
        buffer += News.SERIALIZE_SEPARATOR;
        buffer += this.content;

        return buffer;
    }

    public static News Deserialize(String _objectSerialized) {

        // Stays null for an empty input, for an unknown version or for too few fields.
        News news = null;

        // Get values separated by SERIALIZE_SEPARATOR
        if(_objectSerialized.length() > 0) {
            // The -1 limit keeps trailing empty fields, such as an empty content.
            String[] serializeSplitted = _objectSerialized.split(News.SERIALIZE_SEPARATOR, -1);
            // The first value is the serialization version
            if(serializeSplitted.length >= 1) {
                // A non-numeric first field makes parseInt throw NumberFormatException, which
                // reaches the caller.
                int version = Integer.parseInt(serializeSplitted[0]);
                news = DeserializeByVersion(version, serializeSplitted);
            }
        }

        return news;
    }

    private static News DeserializeByVersion(int _version, String[] _serializeSplitted) {

        News object=null;

        // Only version 1 is understood; any other number returns null.
        if(_version == 1) {
            // Splitting the example string from Serialize gives 6 fields, the empty date among
            // them, so it passes this check.
            if(_serializeSplitted.length < News.NUMBER_PARAMETERS_SERIALIZED_VERSION_1) {
                object = null;
            }
            else {
                object = new News();
                object.version = _version;
                object.headline = _serializeSplitted[1];
                object.link = _serializeSplitted[2];
                object.dateTime = _serializeSplitted[3];
                // Throws NumberFormatException if the id field is not an integer.
                object.transportId = Integer.parseInt(_serializeSplitted[4]);
                object.content = _serializeSplitted[5];
            }
        }

        return object;
    }
}
