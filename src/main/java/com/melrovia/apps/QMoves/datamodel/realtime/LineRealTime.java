/*
 * Holds one line entry of real-time data: a real-time code, line number, short and full name,
 * destination code and a direction flag, each read and written through a getter and setter. The
 * string fields start as null and towards starts as false. The XML element in the comment below
 * shows the kind of line record this data has.
 */
package com.melrovia.apps.QMoves.datamodel.realtime;

public class LineRealTime {
//    <line linerefcode="5" linerefnumber="2" linerefellipsed="2" linenumber="2." directioncode="I" locationcode="1" longstring="..." />

    private String lineRtCode;
    /**
     * The line number is kept as a String here, while the frequency calculator takes line numbers
     * as int.
     */
    private String lineNumber;
    private String shortName;
    private String name;
    private String destinationCode;
    private boolean towards; //Indica la flecha hacia donde va la línea, izquierda o derecha

    public boolean isTowards() {
        return towards;
    }

    public void setTowards(boolean towards) {
        this.towards = towards;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getLineRtCode() {
        return lineRtCode;
    }

    public void setLineRtCode(String lineRtCode) {
        this.lineRtCode = lineRtCode;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
