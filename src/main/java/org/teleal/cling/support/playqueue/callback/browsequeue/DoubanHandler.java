/*
 * SAX handler that turns one queue-description document into the fields of a single source item.
 * startElement records the name of the element just opened. characters appends text to a shared
 * buffer when that name is one of the listed tags. endElement copies the trimmed buffer into the
 * matching field and starts a fresh buffer. The three callbacks share elementName and textBuffer,
 * so they depend on the parser calling them in document order. The filled item stays in the
 * inherited sourceItem, and endDocument only logs it.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DoubanHandler extends SimpleTotalQueueParseHandler {

    public DoubanHandler(String qName) {
        super(qName);
        // sourceItem is always a SourceItemDouban here, so the instanceof checks in endElement pass for
        // anything this constructor creates.
        this.sourceItem=new SourceItemDouban();
    }

    /**
     * Name of the most recently opened element. endElement never clears it, so text that follows a
     * closing tag is still matched against that name. For example, whitespace between </Name> and
     * <Source> is appended to the fresh buffer, and trim removes it later.
     */
    String elementName=null;
    /**
     * Shared accumulator for the current element's text. It is created on the first listed text,
     * is replaced by an empty buffer after each listed closing tag, and is never set back to null.
     */
    StringBuffer textBuffer = null;

    /**
     * SAX may split one element's text across several calls, so each chunk is appended rather than
     * assigned; text "abc" delivered as "ab" and then "c" still ends up as "abc".
     */
    @Override
    public void characters(char[] uri, int start, int length) throws SAXException {

        super.characters(uri, start, length);
        // Text that arrives before any element has opened, while elementName is still null, is
        // dropped.
        if(elementName !=null){
            String temp = new String(uri, start, length);

            // Every branch does the same thing, so the chain works as a whitelist. equals compares
            // the whole qName case-sensitively, so only an element named exactly Name matches
            // here, not ListName or name.
            if (elementName.equals("Name")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("Source")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("SearchUrl")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("PicUrl")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("Quality")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("UpdateTime")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("LastPlayIndex")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("TrackNumber")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("Login_username")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("Login_password")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }else if (elementName.equals("AutoGenerate")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("StationLimit")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("MarkSearch")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("StationID")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("Description")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("Group_name")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }

            else if (elementName.equals("Collected")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("MaxTrackNumber")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("CurrentPage")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("TotalPages")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("Tracks")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("Icon")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("UserID")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("LikeNum")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("BannedNum")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("PlayedNum")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("ProStatus")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }
            else if (elementName.equals("ProExprieDate")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(temp);
            }

        }

    }

    /**
     * Matching uses qName, the name as written with any prefix, not localName; super runs before
     * elementName changes.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        elementName= qName;
    }

    /**
     * Closing tags not listed below leave textBuffer as it is, so any text still in it carries
     * over into the next listed element and is removed only if it is leading or trailing
     * whitespace.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // If textBuffer is still null because no listed element has had text yet, the field is not assigned
        // at all. Once textBuffer exists, an empty element assigns an empty string.
        if(qName !=null ){
            // For <Name> My List </Name>, characters gathers " My List ", this branch stores "My
            // List", and a new empty buffer is swapped in so the next field starts clean.
            if (qName.equals("Name")) {
                if (textBuffer != null) {
                    this.sourceItem.name = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("Source")) {
                if (textBuffer != null) {
                    this.sourceItem.source = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("SearchUrl")) {
                if (textBuffer != null) {
                    this.sourceItem.searchUrl = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("PicUrl")) {
                if (textBuffer != null) {
                    // Fields that exist only on the subtype are set through a cast guarded by
                    // instanceof; if the check ever failed, the value would be dropped while the
                    // buffer is still reset.
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).picUrl = textBuffer.toString().trim();
                    }

                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("Quality")) {
                // Every value, including number-like ones such as Quality, TrackNumber and
                // LastPlayIndex, is stored as a trimmed string with no parsing, so malformed
                // digits cannot throw here.
                if (textBuffer != null) {
                    this.sourceItem.quality = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("UpdateTime")) {
                if (textBuffer != null) {
                    this.sourceItem.updateTime = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("LastPlayIndex")) {
                if (textBuffer != null) {
                    this.sourceItem.lastPlayIndex = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("TrackNumber")) {
                // If a tag appears more than once, each closing tag overwrites the field, so the
                // last occurrence in the document wins.
                if (textBuffer != null) {
                    this.sourceItem.trackNumber = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("Login_username")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).loginUsername = textBuffer.toString().trim();
                    }

                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("Login_password")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).loginPassword = textBuffer.toString().trim();
                    }

                    textBuffer = new StringBuffer();
                }
            }else if (qName.equals("AutoGenerate")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).autoGenerate = textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("StationLimit")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).stationLimit  = textBuffer.toString().trim();
                    }

                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("MarkSearch")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).markSearch = textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("StationID")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).stationId = textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("Description")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).description = textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("Group_name")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).groupName = textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("Collected")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).collected= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("MaxTrackNumber")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).maxTrackNumber= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("CurrentPage")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).currentPage= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("TotalPages")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).totalPages= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("Tracks")) {
                // The stored Tracks value is only the trimmed text gathered while Tracks was the
                // latest opened element; no child markup is included.
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).tracks= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("Icon")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).icon= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("UserID")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).userId= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("LikeNum")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).likeNum= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("BannedNum")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).bannedNum= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("PlayedNum")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).playedNum= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("ProStatus")) {
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).proStatus= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }
            else if (qName.equals("ProExprieDate")) {
                // The closing ProExprieDate tag fills the proExpireDate field.
                if (textBuffer != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).proExpireDate= textBuffer.toString().trim();
                    }
                    textBuffer = new StringBuffer();
                }
            }

        }
    }

    /**
     * Neither elementName nor textBuffer is reset here, so if the same handler parses a second
     * document, it starts with the previous element name and buffer. The parsed values stay in
     * sourceItem for the caller to read.
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // The item is logged through its string concatenation, which uses its toString.
        LogsUpnpSearchUtil.info("label", "parse ok----------"+this.sourceItem);
    }
}
