/*
 * Turns JSON replies from asynchronous HTTP requests into updates on the user-profile screen and
 * the three-step car-type picker. Each reply arrives as a Message: its what field names the
 * request and its obj holds the response text. handleMessage parses that text into the matching
 * model and passes it to one private method. As each car-type step is clicked, the chosen brand
 * and series names are saved in default preferences under "cartype1" and "cartype2". The final
 * model waits as the tag of the header's right TextView until setCartype joins all three into the
 * cached user's car type.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.CarTypeSelectActivity;
import com.ralmelio.car.activity.MyUserInfoActivity;
import com.ralmelio.car.adapters.CartypeSelectAdapter;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.models.BaseInfo;
import com.ralmelio.car.models.CarTypeInfo;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.models.UploadLogoInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.models.UserInfoOption;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;
import com.ralmelio.car.widgets.LeftRightView;
import com.ralmelio.car.widgets.sortlistview.SideBar;
import com.ralmelio.car.widgets.sortlistview.SortAdapter;
import com.ralmelio.utils.JsonHelper;

public class UserInfoHandler extends BaseHandler
{
  /**
   * Request codes carried in Message.what; each one decides how handleMessage parses the reply
   * text. Replies for WHAT_LOGO are read but then ignored.
   */
  public static final int WHAT_LOGO_UPLOAD = 1;
  public static final int WHAT_NICKNAME = 2;
  public static final int WHAT_CARTYPE_LOAD_1 = 3;
  public static final int WHAT_DRIVEDISTANCE = 4;
  public static final int WHAT_LOGO = 5;
  public static final int WHAT_CARTYPE_LOAD_2 = 6;
  public static final int WHAT_CARTYPE_LOAD_3 = 7;
  public static final int WHAT_CARTYPE = 8;
  public static final int WHAT_INIT = 9;

  /**
   * Letter-sorted adapter for the first car-type step; both the side bar letter lookup and the
   * list click listener read it after loadCartype1 assigns it.
   */
  SortAdapter adapter;
  CartypeSelectAdapter cartypeAdapter;
  /**
   * Category-sorted adapter for the second step, read by that step's click listener.
   */
  SortAdapter selectAdapter;
  private SideBar sideBar;
  private TextView dialog;
  /**
   * Name view highlighted last in the third step, kept so the next click can reset it to white
   * before highlighting the new row.
   */
  TextView tvNamePrev;

  public UserInfoHandler(Context context){
    super(context);
  }

  public void handleMessage(android.os.Message msg){
    super.handleMessage(msg);
    // Stops when the base class has flagged an exception or destruction, so views of a finished
    // screen are not touched.
    if (isException | isDestroy) return;

    // A null obj becomes an empty string, so an empty reply only logs a line and dispatches
    // nothing.
    String content = msg.obj == null ? "" : msg.obj.toString();
    if (TextUtils.isEmpty(content)){
      System.out.println("content为空！");
    }else {
      // Parsed up front as a string result for the three save replies; the other cases reparse the
      // same text into their own model.
      SimpleInfo<String> info = JsonHelper.fromJson(content, new TypeToken<SimpleInfo<String>>(){});
      switch (msg.what){
        case WHAT_CARTYPE_LOAD_1:
          ListInfo<CarTypeInfo> lst = JsonHelper.fromJson(content, new TypeToken<ListInfo<CarTypeInfo>>(){});
          loadCartype1(lst);
          break;
        case WHAT_CARTYPE_LOAD_2:
          ListInfo<CarTypeInfo> lst2 = JsonHelper.fromJson(content, new TypeToken<ListInfo<CarTypeInfo>>(){});
          loadCartype2(lst2);
          break;
        case WHAT_CARTYPE_LOAD_3:
          ListInfo<CarTypeInfo> lst3 = JsonHelper.fromJson(content, new TypeToken<ListInfo<CarTypeInfo>>(){});
          loadCartype3(lst3);
          break;
        case WHAT_LOGO_UPLOAD:
          UploadLogoInfo uploadInfo = JsonHelper.fromJson(content, new TypeToken<UploadLogoInfo>() { });
          uploadlogo(uploadInfo);
          break;
        case WHAT_LOGO:
          break;
        case WHAT_NICKNAME:
          setNickname(info);
          break;
        case WHAT_DRIVEDISTANCE:
          setDriveDistance(info);
          break;
        case WHAT_CARTYPE:
          setCartype(info);
          break;
        case WHAT_INIT:
          BaseInfo baseInfo = JsonHelper.fromJson(content, new TypeToken<BaseInfo>() {
          });
          // The profile screen opens only when isLogin accepts the parsed reply.
          initUserInfo(baseInfo);
          break;
      }
    }
  }

  private void initUserInfo(BaseInfo info){
    if (isLogin(info)) {
      Intent intent = new Intent(context, MyUserInfoActivity.class);
      context.startActivity(intent);
      Utility.InAnim((Activity)context);
    }
  }

  private void setCartype(SimpleInfo<String> info){
    if (info.getCode() == 1){
      HeaderView header =(HeaderView)((Activity)context).findViewById(R.id.header);
      TextView tvRight = header.getTvRight();
      // The third-step click listener set this tag, so it holds the selected model.
      CarTypeInfo cartypeInfo = (CarTypeInfo)tvRight.getTag();

      // The car type is the saved brand, series and model names joined with no separator, e.g. "A"
      // + "B" + "C" gives "ABC"; the updated user is then written back as JSON under "userinfo".
      UserInfo.currentUser(context).setCartype(PreferencesHelper.getDefault(context, "cartype1", "") + PreferencesHelper.getDefault(context,"cartype2","") + cartypeInfo.getName());
      PreferencesHelper.putDefault(context, "userinfo", JsonHelper.toJson(UserInfo.currentUser(context)));

      Intent intent = new Intent(context, MyUserInfoActivity.class);
      // If a profile screen is already in the task, CLEAR_TOP finishes the picker screens above it
      // rather than stacking a new copy.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
      Utility.OutAnim((Activity)context);
    } else
    {
      Utility.showToast(context, "保存失败");
    }
  }

  private void loadCartype1(ListInfo<CarTypeInfo> lst){
    if (lst.getCode() == 1)
    {
      final ListView lv =(ListView)((Activity)context).findViewById(R.id.lv);
      sideBar = (SideBar)((Activity)context).findViewById(R.id.sidrbar);
      sideBar.setVisibility(View.VISIBLE);
      dialog = (TextView)((Activity)context).findViewById(R.id.dialog);
      sideBar.setTextView(dialog);
      sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
          //该字母首次出现的位置
          int position = adapter.getPositionForSection(s.charAt(0));
          // A letter with no entries yields -1, so the list stays where it is.
          if (position != -1){
            lv.setSelection(position);
          }
        }
      });

      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          CarTypeInfo info = (CarTypeInfo)adapter.getItem(position);

          // Stores the brand name for setCartype, then opens the next step with the brand id
          // passed as "fid".
          PreferencesHelper.putDefault(context, "cartype1", info.getName());

          Intent intent = new Intent(context, CarTypeSelectActivity.class);
          intent.putExtra("pname",info.getName());
          intent.putExtra("fid",info.getId());
          context.startActivity(intent);
          Utility.InAnim((Activity)context);
        }
      });

      // The adapter is created after the listeners are attached; they read the field only when the
      // user acts, by which time it is set.
      adapter = new SortAdapter(context,lst.getDatas(), SortAdapter.SortOption.Letter);
      lv.setAdapter(adapter);
    }
  }


  private void loadCartype2(ListInfo<CarTypeInfo> lst){
    if (lst.getCode() == 1){
      final ListView lv =(ListView)((Activity)context).findViewById(R.id.lv);
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          CarTypeInfo info = (CarTypeInfo) selectAdapter.getItem(position);

          PreferencesHelper.putDefault(context, "cartype2", info.getName());

          Intent intent = new Intent(context, CarTypeSelectActivity.class);
          intent.putExtra("pname",info.getName());
          // The series id is passed as "sid" for the next step, as the brand id was passed as
          // "fid" before.
          intent.putExtra("sid",info.getId());
          context.startActivity(intent);
          Utility.InAnim((Activity)context);
        }
      });
      selectAdapter = new SortAdapter(context,lst.getDatas(), SortAdapter.SortOption.Category);
      lv.setAdapter(selectAdapter);
    }
  }

  private void loadCartype3(ListInfo<CarTypeInfo> lst){
    if (lst.getCode() == 1){
      final ListView lv =(ListView)((Activity)context).findViewById(R.id.lv);
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          CarTypeInfo info = (CarTypeInfo) cartypeAdapter.getItem(position);

          // Only one row is highlighted at a time: the previous row goes back to white before the
          // clicked one turns blue.
          if (null!=tvNamePrev){
            tvNamePrev.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
          }

          TextView tvName = (TextView)view.findViewById(R.id.tvName);
          tvNamePrev = tvName;
          tvName.setBackgroundColor(getContext().getResources().getColor(R.color.blue));

          HeaderView header =(HeaderView)((Activity)context).findViewById(R.id.header);
          TextView tvRight = header.getTvRight();
          // Nothing is sent here; the choice waits on the header tag until a save reply reaches
          // setCartype.
          tvRight.setTag(info);
        }
      });
      cartypeAdapter = new CartypeSelectAdapter(context,lst.getDatas());
      lv.setAdapter(cartypeAdapter);
    }
  }

  private void uploadlogo(UploadLogoInfo info)
  {
    if (info.getCode() == 1)
    {
      String url = Utility.getAPIUrl("/api");
      // After a successful upload, a second request stores the returned image URL as the user's
      // logo; its reply comes back as WHAT_LOGO.
      AsyncHttpRequestHelper.post(this, WHAT_LOGO, url, Utility.getAPIParms(UserApi.setInfo(UserInfo.currentUser(context).getToken(), UserInfoOption.Logo.getValue(), info.getUrl())));
      // Loads the uploaded image from the returned URL, with the default avatar drawable as the
      // fallback resource.
      AsyncImageLoader.loadDrawable(context, null, info.getUrl(), null, 0, R.drawable.user_center_default_avatar);
    }
    else
    {
      Utility.showToast(context, "上传失败！");
    }
  }

  private void setDriveDistance(SimpleInfo<String> info){
    LeftRightView myDrive = (LeftRightView) ((Activity)context).findViewById(R.id.myDrive);
    // A missing row view is handled like a failed reply and shows the failure toast.
    if ((null != myDrive) && (info.getCode() == 1))
    {
      // The cached distance drops the kilometre unit text from the reply, while the row shows the
      // reply unchanged.
      UserInfo.currentUser(context).setDrive_distance(info.getDatas().replace("公里",""));
      PreferencesHelper.putDefault(context, "userinfo", JsonHelper.toJson(UserInfo.currentUser(context)));
      myDrive.getTvRight().setText(info.getDatas());
    }
    else
    {
      Utility.showToast(context, "保存失败");
    }
  }

  private void setNickname(SimpleInfo<String> info){
    LeftRightView myNickname = (LeftRightView) ((Activity)context).findViewById(R.id.myNickname);
    if ((null != myNickname) && (info.getCode() == 1))
    {
      // Updates the cached user and saves it as JSON under "userinfo" before refreshing the row
      // text.
      UserInfo.currentUser(context).setNickname(info.getDatas());
      PreferencesHelper.putDefault(context, "userinfo", JsonHelper.toJson(UserInfo.currentUser(context)));
      myNickname.getTvRight().setText(info.getDatas());
    }
    else
    {
      Utility.showToast(context, "保存失败");
    }
  }
}
