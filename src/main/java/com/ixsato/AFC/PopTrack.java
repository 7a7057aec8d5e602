/*
 * Runs a full-screen popup with a transparent background that announces new content, usually
 * started by PushNotificationService with the notification's ids as extras. Yes and Close only
 * finish it. View and Back first make sure a GCM token exists, then post a version check when
 * online, or wait two seconds and redirect when offline. The version-check reply leads to the
 * maintenance screen, an update dialog, a full data download or redirectNext. A successful
 * download is handed to AsynchTaskClass together with this activity as its callBack, and
 * insertDataSuccess picks the next screen.
 */
package com.ixsato.AFC;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.utils.AsynchTaskClass;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.GCMClientManager;
import com.ixsato.AFC.utils.HttpHelper;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Utils;
import com.ixsato.AFC.utils.callBack;

import org.json.JSONObject;

public class PopTrack extends GlobalActivity implements callBack {
	
	/**
	 * Copies of the notification extras read in onCreate; redirectNext reads the intent again
	 * instead of using these fields.
	 */
	String parentmenuid = "";
	String recordid = "";
	String notifid = "";
	String isApiChangeDateTime;
	
	
	String message = null;
	boolean isFromNotification = false;
	
	LinearLayout llMain;
	 /**
	  * Value of the EXTRA_TYPE extra, which Bundle.getInt makes 0 when absent; insertDataSuccess
	  * opens HomeActivity directly when it is 1 and calls redirectNext otherwise.
	  */
	 int type;
	 private Databasehelper objDatabase=null;
	 /**
	  * GCM token sent as deviceToken by chkUpdate; it is loaded from PrefHelper on View or Back,
	  * or set by getRegisterID.
	  */
	 String regId="";
	private Utils utils;
	 /**
	  * Intent extra key for the int type, also used by PushNotificationService when it builds
	  * intents.
	  */
	 public static final String EXTRA_TYPE = "type";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				   					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.popupactivity);
        Bundle extras = getIntent().getExtras();
        utils = new Utils(PopTrack.this);
        
        // A createDatabase failure is only logged, so the popup still opens; objDatabase is later
        // passed to AsynchTaskClass for the data insert.
        objDatabase=new Databasehelper(this);
		try {
			objDatabase.createDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        TextView txtMessage = (TextView) findViewById(R.id.txtmsgbox);
        Button btnYes = (Button) findViewById(R.id.btnYes);
        Button btnView = (Button) findViewById(R.id.btnView);
        TextView btnCLose = (TextView) findViewById(R.id.btnClose);
        llMain=(LinearLayout ) findViewById(R.id.llMain);
        
       // AlexandriaFLF_Bold
        txtMessage.setTypeface(new Utils(PopTrack.this).AlexandriaFLF_Bold());
        btnView.setTypeface(new Utils(PopTrack.this).AlexandriaFLF_Bold());
        txtMessage.setText("New Content Has Been Added.");
	      if(extras != null) {
			 // A missing content extra becomes an empty string, which redirectNext treats as
			 // having no notification to open.
			 message=getIntent().getStringExtra("content")==null?"":getIntent().getStringExtra("content");
			 type = getIntent().getExtras().getInt(EXTRA_TYPE);
			 parentmenuid=getIntent().getStringExtra("parentMenuDtlsId");
		     recordid=getIntent().getStringExtra("recordid");
		     notifid=getIntent().getStringExtra("notif_id");
		     // An isFinish extra of true closes the popup, but onCreate still runs to its end
		     // because finish only schedules the close.
		     if(extras.containsKey("isFinish")){
					  if(extras.getBoolean("isFinish")){
						  finish();
					  }
				  }
		}  
	    else{
	    	isFromNotification = false;
	    }
		btnYes.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				finish();
				Utils.isPopupOpen =false;
			}
		});	
		
		btnView.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) 
			{
				// Hides the popup content while the token lookup, the version check or the
				// two-second delay is pending.
				Utils.isPopupOpen =false;
				llMain.setVisibility(View.GONE);

					regId = PrefHelper.getString(PrefHelper.GCMTOKENID,
							"");
					// Without a stored token, getRegisterID registers first and then calls
					// chkUpdate; with a token, the check is sent at once when online.
					if (regId.isEmpty()) {
						getRegisterID();
					} else {
						if (utils.isOnline()) {
							chkUpdate();
						} else {
							// When offline no request is sent; after 2000 ms redirectNext opens
							// the notification detail or HomeActivity.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									redirectNext();
								}
							}, 2000);
						}
					}
					
			}
			
			
		});	
		
		 btnCLose.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {	
					finish();
					Utils.isPopupOpen =false;
				}
			});	
	 
       
	}

	//registration id
	
		private void getRegisterID() {
			// registerIfNeeded reports back asynchronously; on success the token is stored under
			// GCMTOKENID, so later View or Back presses skip registration.
			final GCMClientManager pushClientManager = new GCMClientManager(
					PopTrack.this, "YOUR_GCM_SENDER_ID");
			
			pushClientManager
					.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {

						@Override
						public void onSuccess(String registrationId,
								boolean isNewRegistration) {
							regId = registrationId;
							Log.d("Registration id", registrationId);
							PrefHelper.setString(PrefHelper.GCMTOKENID, regId);
							chkUpdate();
						}

						@Override
						public void onFailure(String ex) {
							// A failed registration does not stop the flow: chkUpdate runs with
							// regId still empty when online, otherwise the offline two-second
							// redirect runs.
							super.onFailure(ex);

							if (utils.isOnline()) {
								chkUpdate();
							} else {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										redirectNext();
									}
								}, 2000);
							}
						}
					});
		}
		
		
		
		
		
	/**
	 * Handles btnOkPopup clicks wired from a layout; other view ids fall through with no effect.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {		
		case R.id.btnOkPopup:
			Utils.ButtonClickEffect(v);
			cm.hide();
			break;

		}
	}
	
	
	/**
	 * Requests the full data set. The image caches are cleared first, then custid and the stored
	 * user id (0 when none is stored) are posted with ALLDATA_URL_ID, which setBackApiResponse
	 * sends on to parseResponse.
	 */
	public void getData(GlobalActivity activity) {
		
		 	deleteCache(activity.getApplicationContext());
		 	
		  
	        try {
	            JSONObject objRequest=new JSONObject();
	            objRequest.put("custid", Constants.custid); 
	            objRequest.put("userId",  PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
	            HttpHelper httpHelper = new HttpHelper( activity, "Updating data...", null, Constants.ALLDATA_URL_ID,false);
	            httpHelper.execute("POST", Constants.ALLDATA_URL, objRequest.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	     
	    }

	    /**
	     * Clears the image loader's disc and memory caches; a failure is only logged, so the
	     * download still goes ahead.
	     */
	    private void deleteCache(Context context) {
	        try {
	            
	        	MyApplication.imageLoader.clearDiscCache();
	        	MyApplication.imageLoader.clearMemoryCache();
	        } catch (Exception e) {
	            
	        	e.printStackTrace();
	        }
	    }

	    /**
	     * Posts the version check tagged CHKVERSION_ID, carrying the installed versionName, the
	     * GCM token (which can be empty) and the stored version and user-menu dates, both of which
	     * default to empty strings.
	     */
	    public void chkUpdate() {
	        try {
	        	String Version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	          
	        	JSONObject objRequest=new JSONObject();
	        	objRequest.put("appVersion", Version);
	        	objRequest.put("deviceToken", regId);
	        	objRequest.put("appType", "2");
	        	objRequest.put("custid", "1089");
	        	objRequest.put("VersionDate", PrefHelper.getString(PrefHelper.VERSION_DATE, ""));
	        	
	        	 // Only a positive stored user id is sent as is; 0 or a negative value is sent as
	        	 // 0.
	        	 if (PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0) > 0) {
	 				objRequest.put("userId",
	 						PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
	 			}else{
	 				objRequest.put("userId",0);
	 			}
	        	objRequest.put("userMenulastUpdateDate", PrefHelper.getString(PrefHelper.USERMENU_LASTUPDATE_DATE, ""));
	            HttpHelper httpHelper = new HttpHelper(this, "Updating data...", null, Constants.CHKVERSION_ID,false);
				httpHelper.execute("POST", Constants.CHKVERSION, objRequest.toString());
			
			} catch (Exception e) {
				
				e.printStackTrace();
			}
	        
	    }

	    /**
	     * Runs before each navigation in redirectNext and in insertDataSuccess; errors are only
	     * logged.
	     */
	    private void setData() {
	        try {
	            SingleInstance singleInstance = SingleInstance.getInstance();
	            singleInstance.getHomepage();
	            singleInstance.setShowSliderDefault(true);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Chooses the next screen. Example: a popup opened with content "Hi" goes to
	     * NotifDetailActivity with the intent's ids; with no content but a non-empty PUSHMESSAGE
	     * preference it goes there with the ids stored in preferences; otherwise it goes to
	     * HomeActivity.
	     */
	    private void redirectNext() {
	        setData();
			 message = getIntent().getStringExtra("content") == null ? ""
						: getIntent().getStringExtra("content");
				if (!message.isEmpty()) {
			    	String parentmenuid=getIntent().getStringExtra("parentMenuDtlsId");
				    String recordid=getIntent().getStringExtra("recordid");
				    String notifid=getIntent().getStringExtra("notif_id");
				    String menuid=getIntent().getStringExtra("menuId");
			    	Intent i=new Intent(PopTrack.this,NotifDetailActivity.class);
			    	i.putExtra("parentMenuDtlsId", parentmenuid);
			    	i.putExtra("recordid", recordid);
			    	i.putExtra("notif_id", notifid);
			    	i.putExtra("menuId", menuid);
			    	PopTrack.this.startActivity(i);
			    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			    }
			    else {
	            
			    	// These preference ids are the ones PushNotificationService saves when the app
			    	// is in the background or not running.
			    	if(!PrefHelper.getString(PrefHelper.PUSHMESSAGE,"").equalsIgnoreCase("")){
			    	
			    	
				    		Intent i=new Intent(PopTrack.this,NotifDetailActivity.class);
					    	i.putExtra("parentMenuDtlsId", PrefHelper.getString("parentMenuDtlsId", ""));
					    	i.putExtra("recordid", PrefHelper.getString("recordid", ""));
					    	i.putExtra("notif_id", PrefHelper.getString("notif_id", ""));
					    	i.putExtra("menuId", PrefHelper.getString("menuId", ""));
					    	PopTrack.this.startActivity(i);
					    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
			    	else{
	            startActivity(new Intent(PopTrack.this, HomeActivity.class));
			    	}
	        
			    }
				// Reached on every branch, so the popup is removed from the back stack once the
				// next screen starts.
				PopTrack.this.finish();

	    }

		@Override
		public void setBackApiResponse(String result, int ApiId) {
			super.setBackApiResponse(result, ApiId);
			String strResult="";
			
			if(result.equals(Constants.Message_NoInternet))
				{
					cm.showAlert(false, result);  
				}
				else{
						try
						{
							switch (ApiId) 
							{
								case Constants.ALLDATA_URL_ID:
									parseResponse(result);
								 break;
								 case Constants.CHKVERSION_ID:
									 try
									 {
											// The reply holds a JSON string under d that is parsed
											// a second time. Status is tested with contains, so
											// any status text holding "success" or "fail" picks
											// that branch; any other status, an empty result or
											// any parse error falls back to getData.
											if(result!=null && result.length()>0){
												strResult=new JSONObject(result).getString("d");
							                
												JSONObject jObjResult=new JSONObject(strResult);  
												if(jObjResult.get("status").toString().contains("success"))
												{
							                    	JSONObject jResult=jObjResult.getJSONObject("result");
							                    	// The user-menu date is stored before branching, so
							                    	// it is saved even when maintenance or an update
							                    	// dialog follows; a missing key stores an empty
							                    	// string.
							                    	PrefHelper.setString(PrefHelper.USERMENU_LASTUPDATE_DATE,jResult.optString("isUserMenulastUpdateDate"));	
													
												String Url;
								                // A missing or empty Url falls back to SHARE_LINK
								                // with %s replaced by the package name.
								                if(jResult.opt("Url")!=null && jResult.get("Url").toString().length()>0)	 
												 {
												  Url = jResult.get("Url").toString();
												 } else{
								    			  Url = Constants.SHARE_LINK.replace("%s", getPackageName());
								                 }
												
																String isApproved = jResult.has("isappApproved") ? jResult.getString("isappApproved") : "";
							
																// isappApproved "0" leads to the maintenance screen;
																// a missing key gives "" and processing continues.
																if (isApproved.equalsIgnoreCase("0")) {
									
																        String  MaintenanceMsg = jResult.optString("MaintenanceMsg");
															    	 	underConstruction(MaintenanceMsg);
																} else {
																		isApiChangeDateTime = jResult.optString("isApiChangeDateTime");
															 		    // optInt gives 0 for a missing or non-numeric
															 		    // isUpdateType; any value other than
															 		    // UPDATE_NEWVERSION or UPDATE_DATABASECHANGE
															 		    // redirects at once, and UPDATE_DATABASECHANGE
															 		    // starts the full download.
															 		    int isUpdateType = jResult.optInt("isUpdateType");
															 	        if (isUpdateType == Constants.UPDATE_NEWVERSION) {

																				// get throws when Message is missing, which reaches
																				// the catch below and calls getData instead of
																				// showing the dialog.
																				String Message = jResult.get("Message").toString();
																				UpdatePopup(Message, Url, jResult, isUpdateType);
															
																        } else if(isUpdateType == Constants.UPDATE_DATABASECHANGE){
																        	Log.v("TAG"	, "jResult" + jResult.toString());
																        	getData(PopTrack.this);
															            	
									    								 } else {
																        	Log.i("TAG","Redirection");
																            redirectNext();
																        }
															   }
											} else if (jObjResult.get("status").toString().contains("fail")) {
									 			// Same handling as the success branch, without the
									 			// redirection log line.
									 			JSONObject jResult = jObjResult.getJSONObject("result");
									 				PrefHelper.setString(PrefHelper.USERMENU_LASTUPDATE_DATE,jResult.optString("isUserMenulastUpdateDate"));	
													String Url;
													 if(jResult.opt("Url")!=null && jResult.get("Url").toString().length()>0)	 {
														  Url = jResult.get("Url").toString();
													} else{
									    			  Url = Constants.SHARE_LINK.replace("%s", getPackageName());
									    			}
						
														String isApproved = jResult.has("isappApproved") ? jResult.getString("isappApproved") : "";
														if (isApproved.equalsIgnoreCase("0")) {
														
														String MaintenanceMsg = jResult.optString("MaintenanceMsg");
															underConstruction(MaintenanceMsg);
																						
															} else {
																
															
							                                    isApiChangeDateTime = jResult.optString("isApiChangeDateTime");
							                                    int isUpdateType = jResult.optInt("isUpdateType");
							 
							                                     if (isUpdateType == Constants.UPDATE_NEWVERSION) {
																					String Message = jResult.get("Message").toString();
																					 UpdatePopup(Message, Url, jResult, isUpdateType);
																	} else if(isUpdateType == Constants.UPDATE_DATABASECHANGE){
																		
																		 Log.v("TAG"	, "jResult" + jResult.toString());
														                   	 getData(PopTrack.this);
															               } else {
															             redirectNext();
							                                             }
															 } 
												} else {
						                                getData(PopTrack.this);
												}
											} else {
					                            getData(PopTrack.this);
											}
									 } catch (Exception e) {
										 e.printStackTrace();
										 getData(PopTrack.this);
									 }
								 break;
							
							}
						
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
		}
		 /**
		  * Parses the full-data reply, which may or may not be wrapped under d. On success,
		  * AsynchTaskClass gets objDatabase, the result object and this activity as its callBack;
		  * fail shows the result text; any other status shows the raw reply. A parse error
		  * redirects so the user is not left on the hidden popup.
		  */
		 private void parseResponse(String result) {

				cm.show("Updating data....");
				try {
					String status;
					JSONObject jObj;
					JSONObject jObj_main = new JSONObject(result);
					if(jObj_main.has("d"))
					{
						jObj = new JSONObject(jObj_main.optString("d"));
					}
					else
					{
						jObj = new JSONObject(result);
					}
					JSONObject jObjResult = jObj.getJSONObject("result");
					status = jObj.optString("status");
					
					Log.v("TAG","jObjResult"+jObjResult.toString());
					if (status.equalsIgnoreCase("success")) {
					
						AsynchTaskClass aClass=new AsynchTaskClass(objDatabase,jObjResult,cm,this);
						aClass.execute();
					} else if (status.equalsIgnoreCase("fail")) {
						String message=jObj.getString("result");
						cm.showAlert(false, message);
					} else {
						cm.showAlert(false, result);
					}

				} catch (Exception e) {
					e.printStackTrace();
					cm.hide();
					redirectNext();
			       
				}
			
			}
		 /**
		  * Shows the versionchecking layout through cm.showAlert. Ok leads to maintenance when
		  * isappApproved is "0" and otherwise to redirectNext for every update type. Update opens
		  * url with ACTION_VIEW for UPDATE_NEWVERSION, starts getData for UPDATE_DATABASECHANGE,
		  * and does nothing else for other types.
		  */
		 public void UpdatePopup(String msg, final String url, final JSONObject jResult, final int isUpdateType) {
							 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									 LinearLayout.LayoutParams.MATCH_PARENT,
									 LinearLayout.LayoutParams.WRAP_CONTENT);
							 
							 cm.hide();
							 final LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
							 View view =layoutInflaterAndroid.inflate(R.layout.versionchecking, null);
							 view.setLayoutParams(lp);
							 
							 TextView txtMessage = (TextView)view.findViewById(R.id.txtMessageFB);
							 txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
							 txtMessage.setLayoutParams(lp);
							 // toString drops the spans that Html.fromHtml builds, so only the
							 // plain text of the message is shown.
							 txtMessage.setText(Html.fromHtml(msg).toString());
							 
							 
				          	Button btnCancel = (Button)view.findViewById(R.id.btnCancelFB);
				          	btnCancel.setText("Ok");
				          	btnCancel.setOnClickListener(new View.OnClickListener() {
				          		
								@Override
								public void onClick(View v) {
								 cm.hide();
									try {

										// A JSONException here leads to getData instead of a
										// redirect.
										String isApproved = jResult.has("isappApproved") ? jResult.getString("isappApproved") : "";
											if (isApproved.equalsIgnoreCase("0")) {
												String MaintenanceMsg = jResult.optString("MaintenanceMsg");
												underConstruction(MaintenanceMsg);
												} 
											else if(isUpdateType == Constants.UPDATE_NEWVERSION){
											  
												redirectNext();
													 
											 }else if(isUpdateType == Constants.UPDATE_DATABASECHANGE){
												 redirectNext();
												 
												 
											 }
											
											 else {
												    
												    redirectNext();

											  }
				
									} catch (Exception e) {
							  
										e.printStackTrace();
								        getData(PopTrack.this);
									}
							}
						});
						Button btnUpdate = (Button)view.findViewById(R.id.btnUpdateFB);
						btnUpdate.setText("Update");
						btnUpdate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cm.hide();
							
							 if(isUpdateType == Constants.UPDATE_NEWVERSION){
							Intent i = new Intent(Intent.ACTION_VIEW);    
							i.setData(Uri.parse(url));    
							startActivity(i);
							 }else if(isUpdateType == Constants.UPDATE_DATABASECHANGE){
								
								 getData(PopTrack.this);
								 
								 
							 }
							
						
						}	
					});
							cm.showAlert(view, false);
						}
						
						
						/**
						 * Opens UnderConstructionActivity with the message and finishes this
						 * popup, so leaving maintenance does not come back here.
						 */
						private void underConstruction(String MaintenanceMsg) {
							 Intent intent = new Intent(PopTrack.this,UnderConstructionActivity.class);
							  intent.putExtra("MaintenanceMsg", MaintenanceMsg);
							  startActivityForResult(intent, 1);
							  finish();
				  }
	// OnClick event Handler
	public void onClickEvent(View v) {
		// Same as clickEvent but without Utils.ButtonClickEffect.
		switch (v.getId()) {
		case R.id.btnOkPopup:
			cm.hide();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back does not simply close the popup; it runs the same token, version check and redirect
		// flow as the View button.
		Utils.isPopupOpen =false;
		llMain.setVisibility(View.GONE);

		regId = PrefHelper.getString(PrefHelper.GCMTOKENID,
				"");
		if (regId.isEmpty()) {
			getRegisterID();
		} else {
			if (utils.isOnline()) {
				chkUpdate();
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						redirectNext();
					}
				}, 2000);
			}
		}
	}

	@Override
	public void insertDataSuccess() {
		// callBack method for the AsynchTaskClass started in parseResponse. type 1 opens
		// HomeActivity without using the notification extras; any other type goes through
		// redirectNext.
		cm.hide();
		if (type != 1) {
			redirectNext();
		} else {
			setData();
			startActivity(new Intent(this,HomeActivity.class));
		}
	}
}
