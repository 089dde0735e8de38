package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills a SourceItemDouban from the queue XML, one field per known element name.
 */
public class DoubanHandler extends SimpleTotalQueueParseHandler {

    public DoubanHandler(String qName) {
        super(qName);
        // sourceItem is always a SourceItemDouban here, so the instanceof checks in endElement pass for
        // anything this constructor creates.
        this.sourceItem=new SourceItemDouban();
    }

    /**
     * Name of the most recently started element; it is never cleared in endElement, so it still
     * names the closed element until the next one starts.
     */
    String a=null;
    /**
     * Shared text buffer; it stays null until the first listed element receives text, and is
     * replaced with a fresh buffer after each listed element ends.
     */
    StringBuffer b = null;

    @Override
    public void characters(char[] uri, int start, int length) throws SAXException {

        // The parent handler sees the characters first, whatever this handler does with them.
        super.characters(uri, start, length);
        // Text arriving before any element has started is ignored.
        if(a !=null){
            String temp = new String(uri, start, length);

            // Every branch does the same thing, so text is kept only for element names in this
            // list; a new field needs both a branch here and one in endElement.
            if (a.equals("Name")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("Source")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("SearchUrl")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("PicUrl")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("Quality")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("UpdateTime")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("LastPlayIndex")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("TrackNumber")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("Login_username")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("Login_password")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }else if (a.equals("AutoGenerate")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("StationLimit")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("MarkSearch")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("StationID")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("Description")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("Group_name")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }

            else if (a.equals("Collected")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("MaxTrackNumber")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("CurrentPage")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("TotalPages")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("Tracks")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("Icon")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("UserID")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("LikeNum")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("BannedNum")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("PlayedNum")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("ProStatus")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }
            else if (a.equals("ProExprieDate")) {
                if (b == null) {
                    b = new StringBuffer();
                }
                b.append(temp);
            }

        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Recorded after the parent runs, so the parent's startElement never sees the new name.
        a= qName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // If b is still null because no listed element has had text yet, the field is not assigned
        // at all. Once b exists, an empty element assigns an empty string.
        if(qName !=null ){
            if (qName.equals("Name")) {
                if (b != null) {
                    // trim() is needed because whitespace between tags is appended under the
                    // previous element's name into the fresh buffer, and it ends up around the
                    // next value. For example, "\n  " followed by "abc" is stored as "abc".
                    this.sourceItem.name = b.toString().trim();
                    // Each field's value has been read, so the buffer is reset for the next
                    // element.
                    b = new StringBuffer();
                }
            }else if (qName.equals("Source")) {
                if (b != null) {
                    this.sourceItem.source = b.toString().trim();
                    b = new StringBuffer();
                }
            }else if (qName.equals("SearchUrl")) {
                if (b != null) {
                    this.sourceItem.searchUrl = b.toString().trim();
                    b = new StringBuffer();
                }
            }else if (qName.equals("PicUrl")) {
                // PicUrl and the fields after it belong only to SourceItemDouban; on any other
                // item type the text is dropped, but the buffer is still reset.
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).picUrl = b.toString().trim();
                    }

                    b = new StringBuffer();
                }
            }else if (qName.equals("Quality")) {
                if (b != null) {
                    this.sourceItem.quality = b.toString().trim();
                    b = new StringBuffer();
                }
            }else if (qName.equals("UpdateTime")) {
                if (b != null) {
                    this.sourceItem.updateTime = b.toString().trim();
                    b = new StringBuffer();
                }
            }else if (qName.equals("LastPlayIndex")) {
                if (b != null) {
                    this.sourceItem.lastPlayIndex = b.toString().trim();
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("TrackNumber")) {
                if (b != null) {
                    this.sourceItem.trackNumber = b.toString().trim();
                    b = new StringBuffer();
                }
            }else if (qName.equals("Login_username")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).loginUsername = b.toString().trim();
                    }

                    b = new StringBuffer();
                }
            }else if (qName.equals("Login_password")) {
                // The password text is stored in the item unchanged, apart from trimming.
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).loginPassword = b.toString().trim();
                    }

                    b = new StringBuffer();
                }
            }else if (qName.equals("AutoGenerate")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).autoGenerate = b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("StationLimit")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).stationLimit  = b.toString().trim();
                    }

                    b = new StringBuffer();
                }
            }
            else if (qName.equals("MarkSearch")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).markSearch = b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("StationID")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).stationId = b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("Description")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).description = b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("Group_name")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).groupName = b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("Collected")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).collected= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("MaxTrackNumber")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).maxTrackNumber= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("CurrentPage")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).currentPage= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("TotalPages")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).totalPages= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("Tracks")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).tracks= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("Icon")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).icon= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("UserID")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).userId= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("LikeNum")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).likeNum= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("BannedNum")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).bannedNum= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("PlayedNum")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).playedNum= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("ProStatus")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).proStatus= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }
            else if (qName.equals("ProExprieDate")) {
                if (b != null) {
                    if(this.sourceItem instanceof SourceItemDouban){
                        ((SourceItemDouban)this.sourceItem).proExpireDate= b.toString().trim();
                    }
                    b = new StringBuffer();
                }
            }

        }
    }

    /**
     * Logs the filled item's string form once the document ends; it is called only when the whole
     * document has been parsed.
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        LogsUpnpSearchUtil.info("label", "parse ok----------"+this.sourceItem);
    }
}
