package com.baidu.cn.vm.util;

import android.os.Message;

class RequestUtil$2
  implements Runnable
{
  String url;
  RequestUtil requestUtil;

  @Override
  public void run()
  {
    // Runs the request on a worker thread and hands the result to RequestUtil's handler: what 0
    // carries the body, and what 1 carries the error code.
    new HttpUtil().get(this.url, new HttpUtil.RequestCallback()
    {
      @Override
      public void onSuccess(String paramAnonymousString) {
        Message localMessage = new Message();
        localMessage.obj = paramAnonymousString;
        localMessage.what = 0;
        // arg1 carries the thread id so the handler can drop this thread's map entry.
        localMessage.arg1 = (int)Thread.currentThread().getId();
        RequestUtil$2.this.requestUtil.handler.sendMessage(localMessage);
      }

      @Override
      public void onError(int paramAnonymousInt) {
        Message localMessage = new Message();
        localMessage.what = 1;
        localMessage.arg1 = (int)Thread.currentThread().getId();
        localMessage.obj = Integer.valueOf(paramAnonymousInt);
        RequestUtil$2.this.requestUtil.handler.sendMessage(localMessage);
      }
    });
  }
}
