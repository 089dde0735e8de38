/*
 * Callback contract DownloadUtil uses to report percent progress, completion and failure.
 */
package com.baidu.cn.vm.service;

public abstract interface ProgressInterface
{
  public abstract void onFailed();
  public abstract void onProgress(int paramInt);
  public abstract void onFinished();
}
