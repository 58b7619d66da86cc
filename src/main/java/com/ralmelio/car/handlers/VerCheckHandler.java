/*
 * Reads a version-check reply and, when it succeeds with a download URL, passes that URL to a new
 * ClientDownloadHandler to start fetching the client. When the reply code is not 1, a toast
 * appears only if showMsg is set.
 */
package com.ralmelio.car.handlers;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.ralmelio.car.R;
import com.ralmelio.car.models.VersionInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

public class VerCheckHandler extends BaseHandler
{
  public static final int WHAT_UPDATE = 1;
  
  /**
   * When true, a reply whose code is not 1 shows the verupdate_new toast; when false, the check
   * stays silent.
   */
  public boolean showMsg = false;

  public VerCheckHandler(Context context){
    super(context);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (isException | isDestroy) return;
    
    switch(msg.what)
    {
      case WHAT_UPDATE:
        update(msg);
        break;
    }
  }

   private void update(Message msg)
   {
     String content = msg.obj == null ? "" : msg.obj.toString();
     // Empty or null replies are ignored without any message.
     if (!TextUtils.isEmpty(content))
     {
       VersionInfo info = JsonHelper.fromJson(content, VersionInfo.class);
       if (info.getCode() == 1)
       {
         String uploadUrl = info.getUrl();
         // A successful reply without a URL does nothing.
         if (!TextUtils.isEmpty(uploadUrl)) {
           ClientDownloadHandler clientHandler = new ClientDownloadHandler(context);
           // message code 5 starts the client download
           Message msgDownload = clientHandler.obtainMessage(clientHandler.WHAT_UPLOAD);
           msgDownload.obj = uploadUrl;
           clientHandler.sendMessage(msgDownload);
         }
       } else if (showMsg)
       {
         Utility.showToast(context, context.getString(R.string.verupdate_new));
       }
     }
   }
}
