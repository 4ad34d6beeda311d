/*
 * Static bridge between a Cocos2d-x game activity and Android services. It shares to WeChat and QQ
 * Zone, keeps a player name in a private file and syncs it with a game server, fetches a
 * leaderboard, downloads self-updates behind a signature check, and shows loading, waiting, tip
 * and exit dialogs. setMainContext must run first: it stores the Activity, builds the SDK objects
 * and popup windows, starts the name and URL fetches, and creates the Handler that the show and
 * hide posting methods send to. Network work runs on new background threads and hands UI changes
 * back through runOnUiThread or that Handler. All state sits in static fields read and written
 * from these threads.
 */
package com.weltetec.tz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.appwall.GdtAppwall;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class SysApiManager {
	
	/**
	 * Activity stored by setMainContext; most methods dereference it, so calling them before
	 * setMainContext throws NullPointerException.
	 */
	static Activity mMainContext = null;
	public static GdtAppwall mAppWall;
	/**
	 * Created in setMainContext with the no-argument constructor, so it is bound to the looper of
	 * the thread that called setMainContext, and every message is handled there.
	 */
	private static Handler mHandler = null;
	private static ButtonsPopupWindow wxWindow = null;
	
	public static View mBannerView;
	public static PaiHangWindow mPaiHangWindow;
	/**
	 * Values for Message.what, dispatched in the handleMessage switch built in setMainContext;
	 * each public posting method below sends exactly one of them.
	 */
	public static final int HANDLER_SHOW_LOADING = 1;
	public static final int HANDLER_HIDE_LOADING = 2;
	public static final int HANDLER_SHOW_EXIT_DIALOG = 3;
	public static final int HANDLER_SHOW_TIPS = 6;
	public static final int HANDLER_SHOW_WAITING = 7;
	public static final int HANDLER_HIDE_WAITING = 8;
	
	public static Tencent mTencent;
	
	/**
	 * Non-null only while a loading dialog is on screen; the null check in HANDLER_SHOW_LOADING
	 * keeps at most one open, and HANDLER_HIDE_LOADING clears it.
	 */
	static ProgressDialog mProgress = null;
	/**
	 * Same one-at-a-time rule as mProgress, for the custom waiting dialog, managed by
	 * startWaiting_real and finishWaiting_real.
	 */
	private static CustomProgressDialog mWaiting = null;
	/**
	 * Empty until readName loads name.txt or the server replies; requestPaiHang treats an empty
	 * value as the cue to ask the player for a name.
	 */
	public static String mName = "";
	private static int mScore = 0;
	static SIMCardInfo mSiminfo;
	/**
	 * Overwritten by the "number" field of each leaderboard reply in requestPaiHang.
	 */
	public static int mNumber = 1;
	
	/**
	 * Default share targets; getUrls replaces both when the server reply parses, and shareToQZone
	 * and sendWxReqImage_Real read whatever value is current at send time.
	 */
	public static String mQQUrl = "http://203.0.113.1/Android/跳跳兔.apk";
	public static String mWxUrl = "http://game-server.example";
	
	private static IWXAPI wxapi;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Side length in pixels of the square thumbnail that sendWxReqImage_Real scales the app icon
	 * to.
	 */
	private static final int THUMB_SIZE = 100;
	/**
	 * Binds the WeChat API object to mMainContext and registers the app id; setMainContext calls
	 * it after storing the context, and both sendReq paths need wxapi to be non-null.
	 */
	public static void regToWx() {
		wxapi = WXAPIFactory.createWXAPI(mMainContext, APP_ID, false);

		wxapi.registerApp(APP_ID);
	}
	
	/**
	 * Transaction id made of the type prefix and the current millisecond count, so "text" gives
	 * "text" followed by the digits; a null type gives only the digits.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Carries one text share from sendWxReqMsg to the popup; mIsTimelineCb picks the timeline
	 * scene when true and a single chat when false.
	 */
	public static class SendWxReqMsg
	{
		public String mMsg;
		public String mDesc;
		public boolean mIsTimelineCb;
		public SendWxReqMsg(String msg, String desc)
		{
			mMsg = msg;
			mDesc = desc;
		}
	}
	public static class SendWxReqImage
	{
		public String mFileName;
		public String mDesc;
		public boolean mIsTimelineCb;
		public SendWxReqImage(String filename, String desc)
		{
			mFileName = filename;
			mDesc = desc;
		}
	}
	
	/**
	 * Must run on the UI thread (sendWxReqMsg arranges this). The one shared wxWindow gets a fresh
	 * listener on each call. Each button sets the scene flag and sends; any other click only hides
	 * the popup.
	 */
	public static void showWxMsgDialog(final SendWxReqMsg reqMsg)
	{
		reqMsg.mIsTimelineCb = true;
		//为弹出框发送的保存消息
		View.OnClickListener  itemsOnClick = new View.OnClickListener(){

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.wx_to_friend:
					reqMsg.mIsTimelineCb = false;
					sendWxReqMsg_Real(reqMsg);
					break;
				case R.id.wx_to_friends:
					reqMsg.mIsTimelineCb = true;
					sendWxReqMsg_Real(reqMsg);
					break;
				default:
					break;
				}
				wxWindow.hideMe();
			}

		};
		wxWindow.setItemClickListener(itemsOnClick);
		wxWindow.setMsg(reqMsg.mDesc );
		//显示popup
		wxWindow.showAtLocation(mMainContext.getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
	}
	
	/**
	 * Same popup as the text share, but here the wx_to_friend button routes to shareToQZone with
	 * the image path, and only wx_to_friends sends a WeChat timeline post.
	 */
	public static void showWxImageDialog(final SendWxReqImage reqMsg)
	{
		reqMsg.mIsTimelineCb = true;
		//为弹出框发送的保存消息
		View.OnClickListener  itemsOnClick = new View.OnClickListener(){

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.wx_to_friend:
					shareToQZone("炫耀下", reqMsg.mDesc, reqMsg.mFileName);
					break;
				case R.id.wx_to_friends:
					reqMsg.mIsTimelineCb = true;
					sendWxReqImage_Real(reqMsg);
					break;
				default:
					break;
				}
				wxWindow.hideMe();
			}
		};
		wxWindow.setItemClickListener(itemsOnClick);
		wxWindow.setMsg(reqMsg.mDesc );
		//显示popup
		wxWindow.showAtLocation(mMainContext.getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
	}
	
	/**
	 * Wraps the text in a WXTextObject and picks the scene from mIsTimelineCb, then sends through
	 * wxapi, which regToWx must already have set.
	 */
	public static void sendWxReqMsg_Real(final SendWxReqMsg reqMsg)
	{
		WXTextObject textObj = new WXTextObject();
		textObj.text = reqMsg.mMsg;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = reqMsg.mDesc;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = reqMsg.mIsTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		wxapi.sendReq(req);
	}
	/**
	 * The image file is only checked for existence; what gets sent is a webpage card linking to
	 * mWxUrl, titled and described with mDesc, with the app icon as its thumbnail. A missing file
	 * shows a toast and returns before anything is built.
	 */
	public static void sendWxReqImage_Real(final SendWxReqImage reqMsg)
	{
		String path = reqMsg.mFileName;
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(mMainContext, "分享微信失败:no image file", Toast.LENGTH_LONG).show();
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mWxUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = reqMsg.mDesc;
		msg.description = reqMsg.mDesc;
		Bitmap bmp = BitmapFactory.decodeResource(mMainContext.getResources(), R.drawable.icon100);
		// Scales to THUMB_SIZE square; the full-size decoded icon is recycled right after, since
		// only the scaled copy is needed for thumbData.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = reqMsg.mIsTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		wxapi.sendReq(req);
	}
	
	/**
	 * Title and text of a loading dialog, passed as msg.obj with HANDLER_SHOW_LOADING.
	 */
	public static class ProgressMessage {
		public String mTitle;
		public String mMsg;
		public ProgressMessage(String title, String message) {
			mTitle = title;
			mMsg = message;
		}
	};
	
	/**
	 * Shows a modal, non-cancelable name dialog; must run on the UI thread, so changeName and
	 * requestPaiHang post it. On OK the name is cut to 10 characters, or generated when empty,
	 * saved to private name.txt, then sent through setUserName.
	 */
	public static void inputName()
	{
		try {
			final EditText nameInput = new EditText(mMainContext);
			AlertDialog.Builder builder = new AlertDialog.Builder(mMainContext);
			builder.setTitle("输入名字").setIcon(
					android.R.drawable.ic_dialog_info).setView(
					nameInput);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mName = nameInput.getText().toString();
					if( mName.length() > 10 ){
						mName = mName.substring(0, 10);
					}
					else if (mName.length() == 0) {
						// The remainder is 0 to 9999 with no zero padding: a millisecond count
						// ending in 2345 gives suffix "2345", one ending in 0042 gives "42".
						mName = "小兔子" + String.valueOf( System.currentTimeMillis() % 10000 );
					}
					try {
						FileOutputStream outputStream = mMainContext.openFileOutput("name.txt", android.content.Context.MODE_PRIVATE);
						outputStream.write(mName.getBytes());
						outputStream.close();
						// Reached only if the file write succeeded; an exception there skips the
						// server update too.
						setUserName(mName);
				    } catch (Exception e) {
				      e.printStackTrace();
				    }
				}
			});
			
			builder.setCancelable(false);

			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Sets mName at once, then a background thread sends a set=true request with the name and
	 * device id and shows a toast on HTTP 200; the response body is not read. The thread reads
	 * mName when it runs, so a later change made before that point is what gets sent.
	 */
	public static void setUserName(final String name)
	{
		mName = name;
		Thread mThread = new Thread() {
    		public void run() {	
    			URL url;
				try {
					// Name and device id are URL-encoded as UTF-8, so spaces and non-ASCII
					// characters in the name survive in the query string.
					url = new URL("http://game-server.example/get_name.php?set=true"
							+ "&name=" + URLEncoder.encode(mName, "utf-8")
							+ "&id=" + URLEncoder.encode(mSiminfo.getDeviceId(), "utf-8"));
    		        HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();  
    		        if(httpconn.getResponseCode()==HttpURLConnection.HTTP_OK) {  
    		        	Util.toastMessage(mMainContext, mName);
    		        }  
    		        httpconn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}
		};
		mThread.start();
	}
	/**
	 * Two phases. First it reads name.txt into mName synchronously; a missing file is logged and
	 * leaves mName as it was. Then a background request with set=false returns JSON holding name
	 * and score. The server name wins if present, otherwise the local name is pushed up.
	 */
	public static void readName()
	{
		try {
			FileInputStream fis = mMainContext.openFileInput("name.txt");
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    byte[] buffer = new byte[64];
		    int length = -1;
		    while((length = fis.read(buffer)) != -1) {
		      stream.write(buffer, 0, length);
		    }
		    stream.close();
		    fis.close();
		    // Decoded with the platform default charset, matching the getBytes() calls that write
		    // the file.
		    mName = stream.toString();
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		
		Thread mThread = new Thread() {
    		public void run() {	
    			URL url;
		        HttpURLConnection httpconn = null;
				try {
					url = new URL("http://game-server.example/get_name.php?set=false"
							+ "&id=" + URLEncoder.encode(mSiminfo.getDeviceId(), "utf-8"));
					httpconn = (HttpURLConnection)url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}  
		        StringBuilder strBuilder = new StringBuilder();
		        BufferedReader buffer = null;
				try {
					if(httpconn.getResponseCode()==HttpURLConnection.HTTP_OK)
	                {
		                buffer=new BufferedReader(new InputStreamReader(httpconn.getInputStream(),Charset.forName("UTF-8")));  
		                String result=buffer.readLine();
		                while(result!=null){
		                	strBuilder.append(result);
		                    result = buffer.readLine();
		                }
		                buffer.close();
		                
            			JSONObject jsonObj = new JSONObject(strBuilder.toString());
            			String name = jsonObj.getString("name");
            			mScore = jsonObj.getInt("score");

        				// The server has no name for this device, so the local one (which may be
        				// empty) is uploaded instead.
        				if (name.length() == 0) {
        					setUserName(mName);
        					return;
        				}
            			
            			// The local file gave nothing, so the server name is cached to name.txt
            			// for the next launch.
            			if (mName.length() == 0) {
            				try {
            					FileOutputStream outputStream = mMainContext.openFileOutput("name.txt", android.content.Context.MODE_PRIVATE);
            					outputStream.write(name.getBytes());
            					outputStream.close();
            			    } catch (Exception e) {
            			      e.printStackTrace();
            			    }
            			}
            			mName = name;
	                }  
	                else{
	                    Log.i("get", "HttpGet Error");
	                }
				} catch (Exception e) {  
	                Log.i("get", e.toString());  
	                if (buffer != null) {
	    	            try {
							buffer.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
	    			}
	            }
			}
		};
		mThread.start();
	}
	
	/**
	 * Builds the QQ Zone share bundle: req_type 1 with title, summary, mQQUrl as the link, and a
	 * one-element image list holding the local path. A missing file shows a toast.
	 */
	public static void shareToQZone(String title, String summary, String imageUrl)
	{
        	final Bundle params = new Bundle();
        	params.putInt("req_type", 1);
        	params.putString("title", title);
        	params.putString("summary", summary);
        	params.putString("targetUrl", mQQUrl);
        	File f = new File(imageUrl);
        	if (!f.exists()) {
        		Util.toastMessage(mMainContext, "no file");
        	}
        	ArrayList<String> imageUrls = new ArrayList<String>();
        	imageUrls.add(imageUrl);
        	params.putStringArrayList("imageUrl", imageUrls);

        	// The SDK call runs on a new thread; the listener only reports cancel, success or the
        	// SDK error message by toast.
        	Thread mThread = new Thread() {
        		public void run() {	
        			mTencent.shareToQzone(mMainContext, params, new IUiListener(){
                		@Override
                		public void onCancel() {
					Util.toastMessage(mMainContext, "取消分享");
                		}
                		@Override
                		public void onComplete(Object arg0) {
                			Util.toastMessage(mMainContext, "成功分享到QQ空间");
                		}
                		@Override
                		public void onError(UiError e) {
					Util.toastMessage(mMainContext, "onError: " + e.errorMessage, "e");
                		}
                	});
        		}
        	};
        	mThread.start();//启动线程
	}
	
	/**
	 * Entry point for callers that may not be on the UI thread; posts the popup there because
	 * PopupWindow must be shown from it.
	 */
	public static void sendWxReqMsg(final String in_msg, final String in_desc)
	{
		mMainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showWxMsgDialog(new SendWxReqMsg(in_msg, in_desc));
			}
		});
	}
	public static void sendWxReqImage(final String in_filename, final String in_desc)
	{
		mMainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showWxImageDialog(new SendWxReqImage(in_filename, in_desc));
			}
		});
	}
	
	/**
	 * Order matters. mSiminfo comes before readName, whose thread needs the device id.
	 * mMainContext comes before the windows and regToWx, which use it. mHandler is created last,
	 * so the posting methods fail if called before this returns.
	 */
	public static void setMainContext(Activity context) {
		mSiminfo = new SIMCardInfo(context);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",context);
		mMainContext = context;
		mPaiHangWindow = new PaiHangWindow(mMainContext);
		wxWindow= new ButtonsPopupWindow(mMainContext);
		readName();
		getUrls();
		
		regToWx();
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_SHOW_LOADING:
					ProgressMessage msgObj = (ProgressMessage) msg.obj;
					// A second show request while a dialog is open is ignored, so its title and
					// text never replace the current ones.
					if( mProgress == null )
						mProgress = ProgressDialog.show(mMainContext, msgObj.mTitle, msgObj.mMsg);
					break;
				case HANDLER_SHOW_TIPS:
					String txtMsg = (String) msg.obj;
					Toast.makeText(mMainContext, txtMsg, Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_SHOW_WAITING:
					startWaiting_real();
					break;
				case HANDLER_HIDE_WAITING:
					finishWaiting_real();
					break;
				case HANDLER_HIDE_LOADING:
					if( mProgress != null ) {
						mProgress.dismiss();
						mProgress = null;
					}
					break;
				case HANDLER_SHOW_EXIT_DIALOG:
					new AlertDialog.Builder(mMainContext).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("提示").setMessage("退出游戏").setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// Finishes the activity, then ends the whole process through the Cocos2d-x
						// helper.
						public void onClick(DialogInterface dialog, int whichButton) {
							mMainContext.finish();
							Cocos2dxHelper.terminateProcess();
						}
					})
					.show();
					break;
				default:
					break;
				}
			}
		};
		
	}

	/**
	 * Must run on the UI thread; it is reached through HANDLER_SHOW_WAITING and does nothing if a
	 * waiting dialog is already up.
	 */
	public static void startWaiting_real()
	{
		if( mWaiting == null ) {
			mWaiting = CustomProgressDialog.show(mMainContext);
		}
	}
	public static void finishWaiting_real()
	{
		if( mWaiting != null ) {
			mWaiting.dismiss();
			mWaiting = null;
		}
	}
	
	/**
	 * Posts to mHandler instead of touching the dialog, so game code on other threads can call it.
	 */
	public static void startWaiting() {
		Message msgObj = new Message();
		msgObj.what = HANDLER_SHOW_WAITING;
		mHandler.sendMessage(msgObj);
	}
	
	public static void finishWaiting() {
		Message msgObj = new Message();
		msgObj.what = HANDLER_HIDE_WAITING;
		mHandler.sendMessage(msgObj);
	}
	
	/**
	 * Arguments come as message then title and are swapped into ProgressMessage(title, message).
	 */
	public static void startLoading(String msg, String title) {
		Message msgObj = new Message();
		msgObj.what = HANDLER_SHOW_LOADING;
		msgObj.obj = new ProgressMessage(title, msg);
		mHandler.sendMessage(msgObj);
	}
	
	public static void finishLoading() {
		Message msgObj = new Message();
		msgObj.what = HANDLER_HIDE_LOADING;
		mHandler.sendMessage(msgObj);
	}
	
	public static void showTips(String tips) {
		Message msgObj = new Message();
		msgObj.what = HANDLER_SHOW_TIPS;
		msgObj.obj = tips;
		mHandler.sendMessage(msgObj);
	}
	
	public static void showExitDialog(){
		Message msgObj = new Message();
		msgObj.what = HANDLER_SHOW_EXIT_DIALOG;
		mHandler.sendMessage(msgObj);
	}
	
	/**
	 * versionCode of the installed package; stays 1 if the lookup throws.
	 */
	public static int getVersion() {
		int versionCode = 1;
		try {  
            PackageManager manager = mMainContext.getPackageManager();//getPackageManager():获取应用程序管理器   
            //参数1：要获取信息的应用程序包名,参数2：额外要获取的信息  
            PackageInfo info = manager.getPackageInfo(mMainContext.getPackageName(), 0); 
            versionCode = info.versionCode;  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
		return versionCode;
	}
	
	private static String getFilePath(String url) {
		String file_url = url.substring(url.lastIndexOf("/"), url.length());
		return file_url;
	}
	/**
	 * Places the download at the root of external storage, named by the URL's last segment in its
	 * raw, unencoded form.
	 */
	private static File getFile(String url) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), SysApiManager.getFilePath(url));
		return file;
	}
	
	/**
	 * Percent-encodes only the last path segment and keeps scheme, host and path as given. A
	 * non-200 reply does nothing. The body is streamed into getFile's path, and only a package
	 * passing hasSameSignature is handed to the installer; otherwise the file is deleted and a
	 * toast is shown.
	 */
	public static void downFile(final String httpUrl) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				try {
					String encodeUrl = httpUrl.substring(0, httpUrl.lastIndexOf("/") + 1)
								+ URLEncoder.encode(httpUrl.substring(httpUrl.lastIndexOf("/") + 1, httpUrl.length()), "utf-8");
					URL myURL = new URL(encodeUrl);
					HttpURLConnection connection = (HttpURLConnection) myURL.openConnection();  
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Accept-Charset", "utf-8");
					connection.setRequestProperty("contentType", "utf-8");
					connection.setConnectTimeout(5 * 1000);
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = connection.getInputStream();
						if (is != null) {
							File file = SysApiManager.getFile(httpUrl);
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
							int byteCount = 0;
							while ((byteCount = is.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, byteCount);
							}
							fileOutputStream.close();
							fileOutputStream.flush();
							Util.toastMessage(mMainContext, "下载完成");
							if (hasSameSignature(file)) {
								installApk(file);
							} else {
								file.delete();
								Util.toastMessage(mMainContext, "安装包校验失败");
							}
						}
						is.close();
					}
				}catch (MalformedURLException e) {
	
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
	}
	
	/**
	 * Parses the archive with GET_SIGNATURES and requires the same package name and at least one
	 * signature. Arrays.equals then compares the installed and archive signature arrays element by
	 * element in order. Any parse failure or lookup error yields false.
	 */
	private static boolean hasSameSignature(File file) {
		PackageManager pm = mMainContext.getPackageManager();
		String packageName = mMainContext.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !packageName.equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * ACTION_VIEW with the package-archive MIME type and a file Uri hands the download to the
	 * system installer.
	 */
	private static void installApk(File file){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
		"application/vnd.android.package-archive");
		mMainContext.startActivity(intent);
	}

	/**
	 * Fetches share_urls.php, which must hold qqUrl, wxUrl, updateUrl, version, adType and update.
	 * A missing key throws, and the catch only logs it; keys read before that point have already
	 * been applied. The update prompt and ad setup then run on the UI thread.
	 */
	public static void getUrls()
	{
		Thread mThread = new Thread() {
    		public void run() {	
    			URL url;
		        HttpURLConnection httpconn = null;
				try {
					url = new URL("http://game-server.example/share_urls.php");
					httpconn = (HttpURLConnection)url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}  
		        StringBuilder strBuilder = new StringBuilder();
		        BufferedReader buffer = null;
				try {
					if(httpconn.getResponseCode()==HttpURLConnection.HTTP_OK)
	                {
		                buffer=new BufferedReader(new InputStreamReader(httpconn.getInputStream(),Charset.forName("UTF-8")));  
		                String result=buffer.readLine();
		                while(result!=null){
		                	strBuilder.append(result);
		                    result = buffer.readLine();
		                }
		                buffer.close();
		                
            			JSONObject jsonObj = new JSONObject(strBuilder.toString());
            			mQQUrl = jsonObj.getString("qqUrl");
            			mWxUrl = jsonObj.getString("wxUrl");
            			final String updateUrl = jsonObj.getString("updateUrl");
            			final int version = jsonObj.getInt("version");
            			final String adType = jsonObj.getString("adType");
            			final int update = jsonObj.getInt("update");
            			
            			mMainContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
            			
		        			// Example: update 1 with server version 5 and installed versionCode 4
		        			// shows the prompt; version 4 or update 0 shows nothing.
		        			if (update == 1) {
		        				if (version > SysApiManager.getVersion()) {
		        					new AlertDialog.Builder(mMainContext).setTitle("更新")
		                            .setMessage("有新版本更新？")  
		                            .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		                            	 public void onClick(DialogInterface dialog,int whichButton) {  
		                            		 SysApiManager.downFile(updateUrl);
		                            	}
		                            })
		                            .setNegativeButton("取消", null)  
		                            .show();
		        				}
		        			}
		        			
		        			// Case-insensitive match; any other adType starts no ads. The cast
		        			// requires mMainContext to be a TuZi activity.
		        			if (adType.equalsIgnoreCase("360")) {
		        				((TuZi)mMainContext).init360Ad();
		        			} else if(adType.equalsIgnoreCase("gdt")) {
		        				((TuZi)mMainContext).initQQAd();
		        				((TuZi)mMainContext).initQQAppWall();
		        			}
							}
		        		});
	                }  
	                else{
	                    Log.i("get", "HttpGet Error");
	                }
				} catch (Exception e) {  
	                Log.i("get", e.toString());  
	                if (buffer != null) {
	    	            try {
							buffer.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
	    			}
	            }
			}
		};
		mThread.start();
	}

	/**
	 * Shows the leaderboard popup on the UI thread, anchored at the bottom centre of the focused
	 * view; requestPaiHang fills its rows.
	 */
	public static void showPaiHang()
	{
		mMainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPaiHangWindow.showAtLocation(mMainContext.getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	/**
	 * Opens the name dialog on the UI thread; the new name comes from what the player types there.
	 */
	public static void changeName(String newName)
	{
		mMainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				inputName();
			}
		});
	}
	
	/**
	 * Posts a name prompt if mName is empty, which does not block; meanwhile a thread sends the
	 * score and device id to down_paihang.php. The reply holds number and values[] of {id, name,
	 * score, header}. Rows are built off the UI thread and applied on it, and the row whose id
	 * matches this device is marked.
	 */
	public static void requestPaiHang(final int score)
	{
		mMainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mName.length() == 0) {
					inputName();
				}
			}
		});
		
		final int scoreValue = score;
		Thread mThread = new Thread() {
    		public void run() {	
    			
    			URL url;
		        HttpURLConnection httpconn = null;
				try {
					url = new URL("http://game-server.example/down_paihang.php?"
							+ "score=" + URLEncoder.encode(String.valueOf(scoreValue), "utf-8")
							+ "&id=" + URLEncoder.encode(mSiminfo.getDeviceId(), "utf-8"));
					httpconn = (HttpURLConnection)url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}  
		        StringBuilder strBuilder = new StringBuilder();
		        BufferedReader buffer = null;
				try {
					if(httpconn.getResponseCode()==HttpURLConnection.HTTP_OK)
	                {
		                buffer=new BufferedReader(new InputStreamReader(httpconn.getInputStream(),Charset.forName("UTF-8")));  
		                String result=buffer.readLine();
		                while(result!=null){
		                	strBuilder.append(result);
		                    result = buffer.readLine();
		                }
		                buffer.close();
        			
            			JSONObject jsonObj = new JSONObject(strBuilder.toString());
            			mNumber = jsonObj.getInt("number");
            			JSONArray jsonUsers = jsonObj.getJSONArray("values");
            			JSONObject jsonObject;
            			int myIndex = -1;
            			final List<String> datas = new ArrayList<String>();
            			for (int i = 0; i < jsonUsers.length(); i++) {
            				jsonObject = (JSONObject) jsonUsers.opt(i);
            				String id = jsonObject.getString("id");
            				String name = jsonObject.getString("name");
            				int score = jsonObject.getInt("score");
            				String header = jsonObject.getString("header");

            				// Example: i=0, score 350 gives the rank label, two spaces, "350",
            				// then 11 more space pairs (j from 3 to 13). Longer scores get less
            				// padding so the name column lines up. The extra pair for ranks 1 to 9
            				// lines them up with rank 10 and above.
            				String data = "第" + String.valueOf(i + 1) + "名："
            						+ (i < 9 ? "  " :"" ) + String.valueOf(score);
            				int ncount = String.valueOf(score).length();
            				for (int j = ncount; j < 14; j++) {
            					data += "  ";
            				}
            				
            				if (id.equals(mSiminfo.getDeviceId())) {
            					myIndex = i;
            				}
            				datas.add(data + "名字:" + name);
            			}
            			
            			final int finalMyIndex = myIndex;
            			mMainContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Reuses existing children by index and creates any missing
								// TextViews, so the cast assumes every child of the list is a
								// TextView. Green marks this device's row, white the rest.
								for(int i = 0; i < datas.size(); i++) {
									TextView txt = (TextView) mPaiHangWindow.getListView().getChildAt(i);
									if (txt == null) {
										txt = new TextView(mMainContext);
										txt.setTextSize(20);
										txt.setGravity(Gravity.LEFT);
										mPaiHangWindow.getListView().addView(txt);
									}
									txt.setText(datas.get(i));
									
									if (finalMyIndex == i) {
										txt.setTextColor(Color.GREEN);
									} else { 
										txt.setTextColor(Color.WHITE);
									}
								}
								// Trims surplus rows: 12 children and 10 rows removes 2 starting
								// at index 10; equal counts remove none.
								mPaiHangWindow.getListView().removeViews(datas.size(), mPaiHangWindow.getListView().getChildCount() - datas.size());

							}
						});
            			
	                }  
	                else{
	                    Log.i("get", "HttpGet Error");
	                }
				} catch (Exception e) {  
	                Log.i("get", e.toString());  
	                if (buffer != null) {
	    	            try {
							buffer.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
	    			}
	            }
			}
		};
		mThread.start();
	}
	
	/**
	 * Builds a form POST from parallel key and value arrays and returns null on length mismatch,
	 * non-200 status or IO error. Duplicate keys keep the last value, and field order follows
	 * HashMap iteration, not array order. It blocks, so it belongs off the UI thread.
	 */
	private static String postUrl(String url, String[] paramsArray, String[] values, String charset) {
		 String returnConnection = null;  
		 Map<String, String> params = new HashMap<String, String>();  
		 
		 int paramsArrayLength = paramsArray.length;  
		 int valuesLength = values.length;  
		 if(paramsArrayLength == valuesLength){  
			 for(int i = 0; i < paramsArrayLength; i++){  
				 params.put(paramsArray[i], values[i]);  
			 }  
		 }  
		 else {  
			 System.out.println("出问题3：参数不对");
			 return null;  
		 }  
		 
		   DefaultHttpClient client = new DefaultHttpClient();  
		   HttpPost httpPost = new HttpPost(url);  
		 
		   List<NameValuePair> pairs = new ArrayList<NameValuePair>();  
		   if(params != null)  
		    {  
		     Set<String> keys = params.keySet();  
		     for(Iterator i = keys.iterator(); i.hasNext();)  
		     {  
		      String key = (String) i.next();  
		      pairs.add(new BasicNameValuePair(key, params.get(key)));  
		     }  
		   try
		     {  
		    UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, charset);  
		    httpPost.setEntity(p_entity);  
		   
		      HttpResponse response = client.execute(httpPost);  
		      int statusCode = response.getStatusLine().getStatusCode();    
		        if(statusCode != HttpStatus.SC_OK) {   
		            System.out.println("错误代码：  " + statusCode);   
		            return null;  
		        }   
		        
		        returnConnection = convertStreamToString(response.getEntity().getContent());  
		        
		        System.out.println("结果2：" + returnConnection);  
		     }   catch (IllegalStateException e) {  
		          e.printStackTrace();  
		          System.out.println("出问题1：" + e.getStackTrace());  
		      } catch (IOException e) {  
		          e.printStackTrace();  
		          System.out.println("出问题2：" + e.getStackTrace());  
		      }  
		 
		   }  
		   return returnConnection;  
		 }  
		 
		 
	/**
	 * Appends "\n" after every line, so the result ends with a newline even when the input did
	 * not. Decodes with the platform default charset, returns the partial text if a read fails,
	 * and always closes the stream.
	 */
	public static String convertStreamToString(InputStream is) {    
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));    
        StringBuilder sb = new StringBuilder();    
        String line = null;    
        try {    
            while ((line = reader.readLine()) != null) {    
                sb.append(line + "\n");    
            }    
        } catch (IOException e) {    
            e.printStackTrace();    
        } finally {    
            try {    
                is.close();    
            } catch (IOException e) {    
                e.printStackTrace();    
            }    
        }    
    
        return sb.toString();    
    } 
	
	/**
	 * Runs on the UI thread; GONE also frees the banner's layout space, and a null mBannerView
	 * makes it a no-op.
	 */
	public static void showBanner(boolean bShow)
	{
		final boolean show = bShow;
		mMainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBannerView != null) {
					mBannerView.setVisibility(show? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	/**
	 * Starts the WebBrowser activity from the main activity.
	 */
	public static void showAppWall(boolean bShow)
	{
		Intent intent = new Intent(mMainContext, WebBrowser.class);  
		mMainContext.startActivity(intent);
	}

}
