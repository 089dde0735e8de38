package com.galsaza.view.pagesmsccontent.baiduwithxiaodu;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.bean.DeviceBean;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduOauthUtils;

import java.util.List;

/**
 * Handles the account's device list: the first entry becomes the current device and the host
 * connects to it.
 */
class FragAdditionFunctionWithXiaodu$3 implements IResponseWithParamCallback {
   FragAdditionFunctionWithXiaodu host;

   FragAdditionFunctionWithXiaodu$3(FragAdditionFunctionWithXiaodu host) {
      this.host = host;
   }

   @Override
   public void onSuccess(Object data) {
      // The data is cast to a list without a check, so any other result type fails here.
      this.handleDeviceList((List)data);
   }

   public void handleDeviceList(List<DeviceBean> list) {
      // A null or empty list, or a null first entry, leaves the current device unchanged.
      if(list != null && list.size() != 0) {
         DeviceBean bean = list.get(0);
         if(bean != null) {
            // The device is looked up by both client id and cuid from the entry.
            DuerDevice duerDevice = DuerSDK.getDuerDevice(bean.getClientId(), bean.getCuid());
            BaiduOauthUtils.getInstance().setCurrentDevice(duerDevice);
            this.host.connectDevice(BaiduOauthUtils.getInstance().getCurrentDevice());
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", "FragAdditionFunctionWithXiaodu  getCurDuerDevice onSuccess 获取当前设备DuerDevice成功");
         }

      }
   }

   @Override
   public void onError(long code, String message) {
      LogsUtil.logInfo("XIAODUZHIJIA_LINK", "FragAdditionFunctionWithXiaodu  getCurDuerDevice onError:" + message);
   }
}
