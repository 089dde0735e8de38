/*
 * MCU dispatch thread for equalizer commands. After connecting it requests the EQ values when
 * cmdType is "Type_EQ". Each received buffer that holds a bass or treble reply is parsed into an
 * MCUCmdCallbackStatus and passed to MCUObrInstaller's observers.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.mcu.MCUDispatchThread;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesdevcenter.equalizersettings.observer.MCUObrInstaller;

public class MCUCmdThread  extends MCUDispatchThread implements IMCUCmd {
    private String cmdType = "";
    public MCUCmdThread(String tag, String host, int port) {
        super(tag, host, port);
    }

    public void requestEqGet(){
        // Commands end with '&', the same terminator that is stripped from replies.
        String mcu = "MCU+PAS+EQGet&";
        send(mcu);
    }
    @Override
    public void onConnected() {
        super.onConnected();
        if (cmdType.equals("Type_EQ")) {
            requestEqGet();
        }
    }

    @Override
    public void onReceive(String cmdBuffer) {
        super.onReceive(cmdBuffer);
        LogsUtil.logVerbose(logTag, "cmdBuffer: " + cmdBuffer);
        MCUCmdCallbackStatus mcuCmdCallbackStatus = null;
        if(cmdBuffer.contains("MCU+PAS+EQ:bass:")){
            int value = 0;
            // Keeps the text after the last colon with colons and '&' removed; for example,
            // "MCU+PAS+EQ:bass:7&" gives "7" and a value of 7. A non-numeric tail leaves the value
            // at 0, which is still reported.
            String bass = cmdBuffer.substring(cmdBuffer.lastIndexOf(":")).replaceAll(":", "").replaceAll("&", "");
            LogsUtil.logVerbose(logTag, "bass: " + bass);
            try {
                value = Integer.parseInt(bass);
            }catch (Exception e){

            }
            mcuCmdCallbackStatus = new MCUCmdCallbackStatus("Key_Bass", value);
            MCUObrInstaller.getInstance().notifyStatus(mcuCmdCallbackStatus);
        }else if(cmdBuffer.contains("MCU+PAS+EQ:treble:")){
            int value = 0;
            // Parsed the same way as bass, and reported under Key_Treble.
            String bass = cmdBuffer.substring(cmdBuffer.lastIndexOf(":")).replaceAll(":", "").replaceAll("&", "");
            LogsUtil.logVerbose(logTag, "treble: " + bass);
            try {
                value = Integer.parseInt(bass);
            }catch (Exception e){

            }
            mcuCmdCallbackStatus = new MCUCmdCallbackStatus("Key_Treble", value);
            MCUObrInstaller.getInstance().notifyStatus(mcuCmdCallbackStatus);
        }
    }

}
