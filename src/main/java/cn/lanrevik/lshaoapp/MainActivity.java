/*
 * Hosts a web page in a Crosswalk web view and lays a native drawing board (SignatureView) over
 * it, passing messages both ways. The page calls the JsInterface methods, exposed as
 * NativeInterface, to show, size, scroll and configure the board, hand over document and history
 * lists, cache files and store settings. The native side answers by loading "javascript:" URLs
 * that call page functions, both from board callbacks and from the popup menus. The layout is
 * computed from a design-size page scaled to the screen by initAllLayoutValues: once with fixed
 * defaults from onCreate, and again with the sizes sent to startExam or startDiscuss. Fields such
 * as control, pptVisible, the selected grid positions and the menu item array are written by the
 * bridge and read by the click handlers and adapters. Camera, gallery and file-chooser results
 * come back through onActivityResult and are forwarded to the page.
 */
package cn.lanrevik.lshaoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.ValueCallback;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrevik.board.BoardConst;
import cn.lanrevik.board.SignatureView;
import cn.lanrevik.util.LanguageManager;
import cn.lanrevik.util.MyConvert;

import com.yalantis.cameramodule.ManagerInitializer;
import com.yalantis.cameramodule.activity.CameraActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class MainActivity extends Activity {
	/**
	 * Set to the newest instance in onCreate; getLanguage reads its preferences through this
	 * reference.
	 */
	public static MainActivity mainActivity = null;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: the camera
	 * and gallery entries of showPicturePicker, and the web view's upload chooser opened by
	 * openFileChooser.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private static final int TAKE_PICTURE = 0;
	private static final int FILECHOOSER_RESULTCODE = 3;
	/**
	 * Path that createCameraIntent tells the capture intent to write to, built as the DCIM
	 * "browser-photos" folder plus the current millisecond time and ".jpg".
	 */
	private String mCameraFilePath;
	/**
	 * Pending upload callback from the web view. It is non-null only while a chooser is open, so
	 * openFileChooser ignores further requests until onActivityResult delivers a URI or null and
	 * clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Server address loaded at start, reloaded 5000 ms after a failed load and by the refresh menu
	 * item, and replaced by the server submenu; loadUserInfo compares its scheme and authority
	 * with pageUrl.
	 */
	private String url = "http://default-server.example";
	/** The address of the page the web view shows now, as its load started. */
	private volatile String pageUrl;

	private SignatureView signatureView;
	private TextView pageNum;
	private Button prePage;
	private Button nextPage;
	/**
	 * Parallel arrays filled by sendPPTListToApp, where the same index pairs a display name with
	 * its ID. showFileList shows the names and PPTListSelectAndroid sends the ID at the chosen
	 * index; both stay null until the page sends a list.
	 */
	private String[] pptListNameArray;
	private String[] pptListIDArray;
	/**
	 * History counterparts of the document arrays, filled by sendHistoryListToApp and read by
	 * showHistoryList under the same index pairing.
	 */
	private String[] historyListArray;
	private String[] historyListNameArray;
	/**
	 * Grid positions currently selected in each group of the color board: 0 to 5 for colors, 6 to
	 * 11 for thickness, 12 to 17 for shapes and modes. SpecialAdapter highlights every cell whose
	 * position equals one of them, so -1 means no highlight.
	 */
	private int colortype;
	private int thicknesstype;
	private int shapetype;
	/**
	 * Screen pixels per design unit. initAllLayoutValues sets it to the smaller of the width and
	 * height ratios so the whole design page fits on screen.
	 */
	private float scaleBoth;
	/**
	 * Scale applied to the signature view so that its logical canvas, stored in BoardConst, fills
	 * the drawing container on screen.
	 */
	private float signatureScale;
	/**
	 * When false, the page-turn buttons and the color board do nothing and the file menu only
	 * allows its exit item; changeControl sets it together with signatureView.canWrite.
	 */
	private boolean control;
	/**
	 * True while a document is shown; file menu items 3 to 6 are then greyed by MyAdapter and
	 * ignored by the click handler.
	 */
	private boolean pptVisible;
	/**
	 * Button size in design units, kept so the adapters can size grid cells and menu rows with
	 * scaleBoth.
	 */
	private float buttonWidth;

	private RelativeLayout drawContainer;
	private Button btnfile;
	private Button colorboardbutton;
	private Button screenwriteoption;
	private GridView gridview;
	private RelativeLayout pageNumLayout;

	private PopupWindow pwColorBoard;
	private PopupWindow pwFileMenu;
	private PopupWindow screenWriteTypeOption;

	private TextView horizontal = null;
	private TextView vertical = null;
	private ListView listview;
	/**
	 * Default nine-item menu. startExam swaps in three items and startDiscuss nine, and the click
	 * handler tells the two layouts apart only by whether the length is 3, so a new layout must
	 * keep one of these two sizes.
	 */
	private String[] fileMenuItems = { "打开文档", "历史记录", "清空", "增加页", "删除页", "插入图片",
			"另存为图片", "白板/文档", "返回" };
	/**
	 * Drawable IDs in grid order; the index of each entry is the position that the color board
	 * click handler switches on.
	 */
	private int[] images = null;
	private XWalkView mXWalkView;

	private UpdateManager updateManager;
	/**
	 * Set by the first back press and reset by a timer after 2000 ms; a second press while it is
	 * still true ends the app.
	 */
	private static Boolean isExit = false;// 确认是否退出程序变量  
	private static final String TAG = MainActivity.class.getName();
	private Dialog alertDialog;
	/**
	 * Spinner dialog used for connection state and page messages; it is created in initDrawBoard,
	 * so nothing may show it before that runs.
	 */
	private CustomeProgressDialog alertMsg;
	/**
	 * Records draw type 0 or 9 when grid position 16 or 17 is chosen.
	 */
	private int screenwritetype = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉Activity上面的状态栏（全屏）
		// Window features must be requested before setContentView adds content, which Android
		// enforces with an exception, so these two calls stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Views below are looked up only after setContentView has inflated the layout; the static
		// reference is published first.
		mainActivity = this;
		
		// check update
        updateManager = new UpdateManager(url, this);
        
		drawContainer = findViewById(R.id.drawContainer);
		screenwriteoption = findViewById(R.id.screenwriteoption);
		btnfile = findViewById(R.id.btnfile);
		colorboardbutton = findViewById(R.id.colorboardbutton);
		pageNum = findViewById(R.id.pageNum);
		pageNumLayout = findViewById(R.id.pageNumLayout);
		prePage = findViewById(R.id.prePage);
		nextPage = findViewById(R.id.nextPage);

		// Page turns are sent as fixed draw messages through the board rather than handled
		// natively, and only while control is true; the next-page message differs from this one
		// only in the sign of its second value.
		prePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (control == true) {
					signatureView.sendDrawMessage("1|106,1,0");
				}
			}
		});

		nextPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (control == true) {
					signatureView.sendDrawMessage("1|106,-1,0");
				}
			}
		});

		mXWalkView = findViewById(R.id.xwalkWebView);
		signatureView = findViewById(R.id.signatureView);
		// The board stays hidden until the page starts it through startExam, startDiscuss or
		// setCanvasVisible.
		drawContainer.setVisibility(View.GONE);
		control = true;
		pptVisible = true;

		// Initial selections match the grid: the first color cell, the first thickness cell at
		// position 6, and no shape, so the first redraw highlights exactly these two cells.
		colortype = 0;
		thicknesstype = 6;
		shapetype = -1;

		// The camera module is set up with the application context before CameraActivity can be
		// launched from showPicturePicker.
		ManagerInitializer.i.init(getApplicationContext());

		// Board events are relayed to the page, and each relay is posted to the UI thread so the
		// web view is only driven from there.
		signatureView.setMessageCallback(new SignatureView.MessageCallback() {
			public void sendDrawMessage(final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The message goes into a single-quoted script string under the key
						// message, with 'DrawboardMessage' as type and an empty event name.
						mXWalkView.load("javascript:sendMessage('DrawboardMessage','',{message:'" + message+ "'})", null);
					}
				});
			}
			
			public void closeScreenWrite(){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mXWalkView.load("javascript:closeScreenWriteAndroid()", null);
					}
				});

				
			}
			
			public void screenWriteClick(){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mXWalkView.load("javascript:screenWriteClickAndroid()", null);
					}
				});
			}
		});

		// The saved pen color is applied as soon as the signature view is found, before the board
		// is ever shown.
		loadDrawBoardMessage();

		// The bridge is registered before the first load so the page can reach NativeInterface
		// from its first script.
		mXWalkView.addJavascriptInterface(new JsInterface(), "NativeInterface");

		mXWalkView.load(url, null);
		// Passing false clears only the in-memory cache and keeps disk files; the server menu
		// passes true instead.
		mXWalkView.clearCache(false);

		// Load start records the page address and shows the connecting spinner, a finished load
		// hides it, and a failed load shows the error text and schedules a reload. A retry that
		// fails again schedules another one, so attempts repeat every 5000 ms until a load
		// finishes.
		mXWalkView.setUIClient(new UIClient(mXWalkView) {
			@Override
			public void onPageLoadStarted(XWalkView view, String url) {
				// Written on every load start and read later by loadUserInfo when the page asks
				// for the login, so it always holds the address of the page now showing.
				pageUrl = url;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertMsg.setMessage(LanguageManager.getValue("androidConnectionAlert"));
						alertMsg.show();
					}
				});
			}
			
			@Override
			public void onPageLoadStopped(XWalkView view, String url,
					LoadStatus status) {
				// Only FINISHED and FAILED are handled; any other stop status leaves the spinner
				// as it is.
				if (status == XWalkUIClient.LoadStatus.FINISHED) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alertMsg.hide();
						}
					});
				} else if(status == XWalkUIClient.LoadStatus.FAILED){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Each failure creates its own Timer that fires once after 5000 ms.
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The url field is read when the timer fires, not when
											// it was set, so a server chosen from the menu in the
											// meantime is the one reloaded.
											mXWalkView.load(MainActivity.this.url, null);
										}
									});
								}
							}, 5000);
							alertMsg.setMessage(LanguageManager.getValue("androidConnectionError"));
							alertMsg.show();
						}
					});
				}
			}
		});

		initDrawBoard();

		XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
		
		// Only permissions not yet granted (checkSelfPermission returns 0 for granted) are
		// requested, all in one call with code 0; onCreate continues without waiting for the
		// answer.
		ArrayList<String> permissionList = new ArrayList<String>();
		if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != 0)) {
	      permissionList.add(android.Manifest.permission.CAMERA);
	    }
		if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0)) {
	      permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    }
		if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != 0)) {
	      permissionList.add(android.Manifest.permission.RECORD_AUDIO);
	    }
		if (permissionList.size() > 0)
		{
	      ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 0);
	    }
		// The update check starts last, after the view, bridge and board are set up.
		updateManager.startCheckUpdate();
	}

	/**
	 * Builds the file menu popup, the color board popup and the spinner dialog, then lays
	 * everything out for a 1020 by 640 design page. It must run after onCreate has found the
	 * views, and the popups and list it creates must exist before initAllLayoutValues sizes them.
	 */
	private void initDrawBoard() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.task_detail_popupwindow, null);
		listview = layout.findViewById(R.id.lv_popup_list);

		// Toggles the file menu beside the button: x offset is 1.3 button widths and y offset
		// minus one width, so a 50 px button gives an offset of (65, -50).
		btnfile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pwFileMenu.isShowing()) {
					pwFileMenu.dismiss();
				} else {
					pwFileMenu.showAsDropDown(btnfile,
							(int) (btnfile.getWidth() * 1.3f), (-btnfile
									.getWidth()));
				}
			}
		});

		// The color board opens only while control is true; the y offset of minus the popup height
		// lifts it from below the button to above it.
		colorboardbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (control == true) {
					if (pwColorBoard.isShowing()) {
						pwColorBoard.dismiss();
					} else {
						pwColorBoard.showAsDropDown(colorboardbutton,
								(int) (colorboardbutton.getWidth() * 1.3f),
								(-pwColorBoard.getHeight()));
					}
				}
			}
		});

		// The popup wraps the list layout; its width and height stay unset until
		// initAllLayoutValues gives them.
		pwFileMenu = new PopupWindow(layout);

		listview.setAdapter(new MyAdapter());
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without control, every item except exit just closes the menu; exit sits at
				// position 2 in the three-item layout and at 8 in the nine-item one. For example,
				// tapping position 2 in the nine-item menu without control only dismisses it.
				if (control == false 
						&& ((fileMenuItems.length == 3 && position != 2) || (fileMenuItems.length != 3 && position != 8))) {
					pwFileMenu.dismiss();
				} else {
					// The same position means different things per layout: in three items, 1 sends
					// a fixed board message and 2 leaves the room; in nine items, 1 opens history
					// and 2 sends that board message.
					switch (position) {
					case 0:
						showFileList();
						break;
					case 1:
						if (fileMenuItems.length == 3) {
							signatureView.sendDrawMessage("1|114");
						} else {
							showHistoryList();
						}
						break;
					case 2:
						if (fileMenuItems.length == 3) {
							mXWalkView.load("javascript:exitRoom()", null);
						} else {
							signatureView.sendDrawMessage("1|114");
						}
						break;
					case 3:
						// Items 3 to 6 act only when no document is shown, matching the grey text
						// MyAdapter gives them; the three-item layout never reaches these
						// positions.
						if (pptVisible == false)
							signatureView.sendDrawMessage("1|100");
						break;
					case 4:
						if (pptVisible == false)
							signatureView.sendDrawMessage("1|101");
						break;
					case 5:
						if (pptVisible == false)
							showPicturePicker(MainActivity.this);
						break;
					case 6:
						if (pptVisible == false)
							savePicturePicker(MainActivity.this);
						break;
					case 7:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mXWalkView.load("javascript:PPTtoBoard()", null);
							}
						});
						break;
					case 8:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mXWalkView.load("javascript:exitRoom()", null);
							}
						});
						break;
					default:
						break;
					}
					// The menu closes after every handled item, including those ignored because a
					// document is shown.
					pwFileMenu.dismiss();
				}
			}
		});

		// 控制键盘是否可以获得焦点
		pwFileMenu.setFocusable(true);
		// A transparent background drawable is given so that outside touches and the back key can
		// dismiss the popup.
		pwFileMenu.setBackgroundDrawable(new ColorDrawable(0));
		// 设置pop窗口以外的区域可以触摸
		pwFileMenu.setOutsideTouchable(true);
		// 设置pop窗口被关闭时执行的动作，改变背景透明度 传递一个参数1.0
		pwFileMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window opacity whenever the menu closes.
				backgroundAlpha(1f);
			}
		});

		// color and option
		initColorBoard();
		
		// alert msg
		alertMsg = new CustomeProgressDialog(this);
		// The spinner can be closed with back but not by touching outside it, and starts hidden
		// until a load or showMsg needs it.
		alertMsg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		alertMsg.setCancelable(true);
		alertMsg.setCanceledOnTouchOutside(false);
		alertMsg.hide();

		// size layout
		initAllLayoutValues(1020f, 640f, 762f, 640f, 42f, 0f, 38f, 55f, 0f, 550f);
	}

	/**
	 * Sizes every native view from a design page given in design units. With a 1920 by 1080 screen
	 * and the defaults 1020 by 640, scaleBoth is min(1.882, 1.6875) = 1.6875, and the 762 by 640
	 * draw area becomes 1285.9 by 1080 px.
	 */
	private void initAllLayoutValues(float pageWidth, float pageHeight, float drawWidth, float drawHeight, float drawLeft, float drawTop, 
			float buttonWidth, float buttonHeight, float fileTop, float colorboardTop) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float screenWidth = metric.widthPixels;
		float screenHeight = metric.heightPixels;

		// Uniform scale for both axes, so the page is letterboxed on the longer screen axis
		// instead of stretched.
		scaleBoth = Math.min(screenWidth / pageWidth, screenHeight / pageHeight);
		this.buttonWidth = buttonWidth;

		float drawContainerWidth = drawWidth * scaleBoth;
		float drawContainerHeight = drawHeight * scaleBoth;
		// The container is fitted to a 960 by 720 canvas shape; in the example, min(1285.9/960,
		// 1080/720) = min(1.3395, 1.5) = 1.3395.
		signatureScale = Math.min(drawContainerWidth / 960,
				drawContainerHeight / 720);

		// Logical board size in unscaled units; one side comes out at about 960 or 720 and the
		// other at least that large, here 960 by 806.
		BoardConst.drawContainerW = (int) (drawContainerWidth / signatureScale);
		BoardConst.drawContainerH = (int) (drawContainerHeight / signatureScale);

		ViewGroup.LayoutParams signatureParams = signatureView.getLayoutParams();
		signatureParams.width = BoardConst.drawContainerW;
		signatureParams.height = BoardConst.drawContainerH;
		signatureView.setLayoutParams(signatureParams);
		// Scaling from the top-left pivot makes the scaled view start at the container's origin
		// and cover it exactly.
		signatureView.setPivotX(0);
		signatureView.setPivotY(0);
		signatureView.setScaleX(signatureScale);
		signatureView.setScaleY(signatureScale);

		// draw position
		int left = (int) ((screenWidth - scaleBoth * pageWidth) / 2 + scaleBoth
				* drawLeft);
		// The design page is centered in the leftover screen space, then offset by the scaled draw
		// position; in the example left = (1920 - 1721.25)/2 + 1.6875*42 = 170 and top = 0.
		int top = (int) ((screenHeight - scaleBoth * pageHeight) / 2 + scaleBoth
				* drawTop);

		// The container gets the scaled pixel size, while the signature view inside keeps the
		// logical size and is scaled to match.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (drawContainerWidth), (int) (drawContainerHeight));
		layoutParams.gravity = Gravity.TOP | Gravity.START;
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		drawContainer.setLayoutParams(layoutParams);

		// file
		float fileButtonWidth = buttonWidth * 1.2f;
		// Side buttons are 1.2 button widths wide; with width 38 and scale 1.6875 that is 76 px.
		FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(
				(int) (fileButtonWidth * scaleBoth),
				(int) (buttonHeight * scaleBoth));
		btnLayoutParams.gravity = Gravity.TOP | Gravity.START;
		// The margin places the button's right edge on the drawing area's left edge; in the
		// example 170 - 76 = 94.
		btnLayoutParams.leftMargin = left - (int) (fileButtonWidth * scaleBoth);
		btnLayoutParams.topMargin = (int) (fileTop * scaleBoth);
		btnfile.setLayoutParams(btnLayoutParams);

		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.width = (int) (buttonWidth * 3.6f * scaleBoth);
		// One row of buttonWidth+1 design units per menu item, so nine items at width 38 and scale
		// 1.6875 give 39*9*1.6875 = 592 px. Because the item count is read here, a new menu array
		// must be set before this runs.
		params.height = (int) ((buttonWidth + 1) * fileMenuItems.length * scaleBoth);
		pwFileMenu.setWidth(params.width);
		pwFileMenu.setHeight(params.height);

		// colorboard
		float colorButtonWidth = buttonWidth * 1.2f;
		// Sized and placed like the file button, at its own design top.
		FrameLayout.LayoutParams colorboardLayoutParams = new FrameLayout.LayoutParams(
				(int) (colorButtonWidth * scaleBoth),
				(int) (buttonHeight * scaleBoth));
		colorboardLayoutParams.gravity = Gravity.TOP | Gravity.START;
		colorboardLayoutParams.leftMargin = left
				- (int) (colorButtonWidth * scaleBoth);
		colorboardLayoutParams.topMargin = (int) (colorboardTop * scaleBoth);
		colorboardbutton.setLayoutParams(colorboardLayoutParams);

		// Spacing and padding derive from the cell size so the grid scales with the page.
		gridview.setVerticalSpacing((int) (colorButtonWidth * 0.4f * scaleBoth));
		gridview.setPadding(0, (int) (colorButtonWidth * 0.3f * scaleBoth), 0,
				(int) (buttonHeight * 0.3f * scaleBoth));
		// The popup is 6 times 1.4 cells wide and 4 times 1.1 cells high.
		pwColorBoard.setWidth((int) (colorButtonWidth * 6 * 1.4f * scaleBoth));
		pwColorBoard.setHeight((int) (colorButtonWidth * 1.1f * 4 * scaleBoth));

		// pagenum layout
		RelativeLayout.LayoutParams pageNumParams = new RelativeLayout.LayoutParams(
				(int) (buttonWidth * 1.3f * scaleBoth),
				(int) (buttonWidth * scaleBoth * 0.9f));
		// The page number text starts 0.6 of the row height in, leaving room for the previous-page
		// button on its left.
		pageNumParams.leftMargin = (int) (pageNumParams.height * 0.6f);
		pageNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, (buttonWidth * 0.368f * scaleBoth));
		pageNum.setLayoutParams(pageNumParams);

		// The strip is the text width plus 1.2 row heights, which holds the text and both page
		// buttons.
		RelativeLayout.LayoutParams pageNumLayoutParams = new RelativeLayout.LayoutParams(
				(int) (pageNumParams.width + pageNumParams.height * 1.2f),
				pageNumParams.height);
		// Centered horizontally on the drawing container's bottom edge; setCanvasHeightScroll
		// later moves it down by the scroll offset to keep it in view.
		pageNumLayoutParams.leftMargin = ((int) drawContainerWidth - pageNumLayoutParams.width) / 2;
		pageNumLayoutParams.topMargin = (int) drawContainerHeight - pageNumLayoutParams.height;
		pageNumLayout.setLayoutParams(pageNumLayoutParams);

		RelativeLayout.LayoutParams prePageParams = new RelativeLayout.LayoutParams(
				(int) (pageNumParams.height * 0.8f),
				(int) (pageNumParams.height * 0.6f));
		prePageParams.topMargin = (int) (pageNumParams.height * 0.2f);
		prePage.setLayoutParams(prePageParams);
		prePage.setPadding(prePageParams.topMargin, prePageParams.topMargin,
				prePageParams.topMargin, prePageParams.topMargin);
		// Button backgrounds are drawn at alpha 100 of 255, so they are partly see-through over
		// the board.
		prePage.getBackground().setAlpha(100);

		RelativeLayout.LayoutParams nextPageParams = new RelativeLayout.LayoutParams(
				(int) (pageNumParams.height * 0.8f),
				(int) (pageNumParams.height * 0.6f));
		nextPageParams.topMargin = (int) (pageNumParams.height * 0.2f);
		// The next button sits right after the text, 0.4 of the row height beyond its width.
		nextPageParams.leftMargin = (int) (pageNumParams.height * 0.4f)
				+ pageNumParams.width;
		nextPage.setLayoutParams(nextPageParams);
		nextPage.getBackground().setAlpha(100);
	}

	/**
	 * Builds the 18-cell picker and its popup. Clicks are sorted by item id into colors, thickness
	 * or shapes; SimpleAdapter uses the position as the id, so id and position agree and index
	 * images.
	 */
	private void initColorBoard() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.gridview, null);

		// Order fixes meaning: six colors, six thickness steps, four shapes, then the two
		// screen-write modes.
		images = new int[] { R.drawable.blackcolor, R.drawable.bluecolor,
				R.drawable.greencolor, R.drawable.redcolor,
				R.drawable.yellowcolor, R.drawable.pinkcolor,
				R.drawable.thick1, R.drawable.thick2, R.drawable.thick3,
				R.drawable.thick4, R.drawable.thick5, R.drawable.thick6,
				R.drawable.line, R.drawable.rectangle, R.drawable.circle,
				R.drawable.polygon, R.drawable.horizontal, R.drawable.vertical };

		gridview = layout.findViewById(R.id.colorboard);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// One map per drawable under the key "itemImage", which SpecialAdapter binds to the cell's
		// image view.
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			lstImageItem.add(map);
		}
		SpecialAdapter saImageItems = new SpecialAdapter(this, lstImageItem,
				R.layout.gridviewitems, new String[] { "itemImage" },
				new int[] { R.id.itemImage });
		gridview.setAdapter(saImageItems);

		pwColorBoard = new PopupWindow(layout);

		// 控制键盘是否可以获得焦点
		pwColorBoard.setFocusable(true);

		pwColorBoard.setBackgroundDrawable(new ColorDrawable(0));
		// 设置pop窗口以外的区域可以触摸
		pwColorBoard.setOutsideTouchable(true);

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A color click sets an opaque RGBA color and updates only colortype, so the
				// thickness and shape highlights stay.
				if (id >= 0 && id <= 5) {
					colortype = position;
					switch (colortype) {
					case 0:
						signatureView.setColor(0, 0, 0, 255);
						break;
					case 1:
						signatureView.setColor(0, 0, 255, 255);
						break;
					case 2:
						signatureView.setColor(0, 255, 0, 255);
						break;
					case 3:
						signatureView.setColor(255, 0, 0, 255);
						break;
					case 4:
						signatureView.setColor(255, 255, 0, 255);
						break;
					case 5:
						signatureView.setColor(255, 0, 255, 255);
						break;
					}
				} else if (id > 5 && id < 12) {
					// Thickness equals the position minus 5, from 1.0 at position 6 to 6.0 at
					// position 11.
					thicknesstype = position;
					switch (thicknesstype) {
					case 6:
						signatureView.setThickness(1.0f);
						break;
					case 7:
						signatureView.setThickness(2.0f);
						break;
					case 8:
						signatureView.setThickness(3.0f);
						break;
					case 9:
						signatureView.setThickness(4.0f);
						break;
					case 10:
						signatureView.setThickness(5.0f);
						break;
					case 11:
						signatureView.setThickness(6.0f);
						break;
					}
				} else if (id > 11) {
					// Shape and mode cells map positions 12 to 17 to the draw type indexes passed
					// to the board; the last two also record screenwritetype.
					shapetype = position;
					switch (shapetype) {
					case 12: // 直线
						signatureView.setDrawTypeIndex(2);
						break;
					case 13: // 矩形
						signatureView.setDrawTypeIndex(3);
						break;
					case 14: // 圆形
						signatureView.setDrawTypeIndex(4);
						break;
					case 15: // 多边形
						signatureView.setDrawTypeIndex(8);
						break;
					case 16:
						signatureView.setDrawTypeIndex(0);
						screenwritetype = 0;
						break;
					case 17:
						signatureView.setDrawTypeIndex(9);
						screenwritetype = 9;
						break;
					}

					// After any shape or mode change the page is told to clear its own pen type.
					mXWalkView.load("javascript:clearPenTypeAndroid()", null);
				}
				// Redraws the grid so SpecialAdapter moves the highlight to the new selection.
				SimpleAdapter sa = (SimpleAdapter) gridview.getAdapter();
				sa.notifyDataSetChanged();
				// The current color is saved after every click, including thickness and shape
				// clicks.
				saveDrawBoardMessage(signatureView.currColor);
			}
		});
	}

	/**
	 * Stores the color as four ints in the "person" preferences; commit writes synchronously
	 * before returning.
	 */
	public void saveDrawBoardMessage(int[] currColor) {
		SharedPreferences preference = getSharedPreferences("person", 0);
		Editor edit = preference.edit();
		edit.putInt("r", currColor[0]);
		edit.putInt("g", currColor[1]);
		edit.putInt("b", currColor[2]);
		edit.putInt("a", currColor[3]);
		edit.commit();
	}

	/**
	 * Restores the saved color; every channel defaults to 0 when nothing was saved.
	 */
	public void loadDrawBoardMessage() {
		SharedPreferences preference = getSharedPreferences("person", 0);
		int[] currColor = { preference.getInt("r", 0),
				preference.getInt("g", 0), preference.getInt("b", 0),
				preference.getInt("a", 0) };
		// All four channels at 0 can mean nothing was stored, so alpha becomes 255 and a fresh
		// install starts with opaque black, (0,0,0,255), instead of an invisible pen.
		if (currColor[0] == 0 && currColor[1] == 0 && currColor[2] == 0
				&& currColor[3] == 0) {
			currColor[3] = 255;
		}
		// Skipped when the signature view has not been found yet.
		if (signatureView != null) {
			signatureView.setColor(currColor[0], currColor[1], currColor[2],
					currColor[3]);
		}
	}

	/**
	 * Flips the drawing container around the horizontal line through its center (rotateX), easing
	 * in over 500 ms and ending without keeping the final transform.
	 */
	private void applyRotation(int position, float start, float end,
			boolean visible) {
		// Find the center of the container
		final float centerX = drawContainer.getWidth() / 2.0f;
		final float centerY = drawContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		final Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,
				200.0f, false);
		// Since fill-after is false, the container returns to its normal look once the animation
		// ends.
		rotation.setDuration(500);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, visible));

		drawContainer.startAnimation(rotation);
	}

	/**
	 * The dialog lists the document names from pptListNameArray; a tap sends the ID at the same
	 * index, and the positive button asks the page to start an upload.
	 */
	public void showFileList() {
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(LanguageManager.getValue("androidFileTitle"))
				.setCancelable(true)
				.setItems(pptListNameArray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PPTListSelectAndroid(which);
							}
						})
				.setPositiveButton(
						LanguageManager.getValue("androidFileUpload"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								uploadFile();
							}
						})
				.setNegativeButton(
						LanguageManager.getValue("androidFileCancel"), null)
				.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Lists history names and sends the matching history ID to the page's PPTListSelectAndroid
	 * function, the same page call used for documents.
	 */
	public void showHistoryList() {
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(LanguageManager.getValue("androidFileTitle"))
				.setCancelable(true)
				.setItems(historyListNameArray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final String id = historyListArray[which];
								mXWalkView.load("javascript:PPTListSelectAndroid('" + id + "')", null);
							}
						})
				.setNegativeButton(
						LanguageManager.getValue("androidFileCancel"), null)
				.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Grid adapter that forces square cells and marks the current selections.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Cells are 1.2 button widths square in screen pixels, recomputed on each call so they
		 * follow the latest layout values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams LP = new AbsListView.LayoutParams((int) (buttonWidth * 1.2f
					* scaleBoth), (int) (buttonWidth * 1.2f * scaleBoth));
			View view = super.getView(position, convertView, parent);
			view.setLayoutParams(LP);

			// A cell is highlighted if it matches any of the three group selections; shapetype -1
			// matches no cell.
			if (position == colortype || position == thicknesstype
					|| position == shapetype) {
				view.setBackgroundResource(R.drawable.colorboarditems);
			} else {
				view.setBackgroundColor(0xffffffff);
			}
			return view;
		}
	}

	/**
	 * Adapter for the file menu; item and id are both the position, which the click handler
	 * switches on.
	 */
	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return fileMenuItems.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new TextView is built on every call, row height one scaled button width, with text
		 * 0.421 of that.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mTextView = new TextView(getApplicationContext());
			mTextView.setText(fileMenuItems[position]);
			mTextView.setHeight((int) (buttonWidth * scaleBoth));
			mTextView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (buttonWidth * 0.421f * scaleBoth));
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setTextColor(Color.WHITE);

			// Items 3 to 6 are greyed while a document is shown, mirroring the rule in the click
			// handler; setDocumentVisible refreshes this adapter when that changes.
			if (pptVisible && 
					(position == 3 || position == 4 || position == 5 || position == 6)) {
				mTextView.setTextColor(Color.GRAY);
			}
			return mTextView;
		}
	}

	/**
	 * Listener that applyRotation attaches, carrying the position and visibility passed in.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;
		private final boolean mVisible;

		private DisplayNextView(int position, boolean visible) {
			mPosition = position;
			mVisible = visible;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Shows the container when the position is above -1 and hides it otherwise, then plays a 90 to
	 * 180 degree rotation that keeps its end state.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = drawContainer.getWidth() / 2.0f;
			final float centerY = drawContainer.getHeight() / 2.0f;
			Rotate3d rotation;

			if (mPosition > -1) {
				drawContainer.setVisibility(View.VISIBLE);
				drawContainer.requestFocus();

				rotation = new Rotate3d(90, 180, centerX, centerY, 200.0f, false);
			} else {
				drawContainer.setVisibility(View.GONE);
				rotation = new Rotate3d(90, 180, centerX, centerY, 200.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			drawContainer.startAnimation(rotation);
		}
	}

	/**
	 * Animation that rotates its view around the X axis through a given center with a camera,
	 * moving it along Z while turning.
	 */
	public class Rotate3d extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private final boolean mReverse;
		private Camera mCamera;

		public Rotate3d(float fromDegrees, float toDegrees, float centerX,
				float centerY, float depthZ, boolean reverse) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
		}

		/**
		 * The Camera is created here because applyTransformation needs it and initialize always
		 * runs before the first frame.
		 */
		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
		}

		/**
		 * Angle grows linearly with interpolated time; from 0 to 180 at time 0.5 gives 90 degrees.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Angle around the x-axis at the given time, in degrees
			final float fromDegrees = mFromDegrees;
			// Non-reverse moves the view from depth mDepthZ toward 0 over the animation; reverse
			// moves it from 0 out to mDepthZ.
			float degrees = fromDegrees
					+ (mToDegrees - fromDegrees) * interpolatedTime;

			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;

			final Matrix matrix = t.getMatrix();

			// save and restore keep each frame's translation and rotation from piling up on the
			// shared camera.
			camera.save();
			if (mReverse) {
				camera.translate(0, 0, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0, 0, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the center to the origin before the camera matrix and back after makes the
			// turn pivot on the center instead of the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	/**
	 * Returns the external storage root when it is mounted, otherwise the data directory;
	 * JsInterface and savePicturePicker build their folders on this result.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			return sdDir.toString();
		} else {
			sdDir = Environment.getDataDirectory();
			return sdDir.toString();
		}

	}

	/**
	 * Sets the whole window's alpha, from 0.0 for transparent to 1.0 for opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	public void uploadFile() {
		mXWalkView.load("javascript:coursewareUploadAndroid()", null);
	}

	/**
	 * Every result is first given to the web view so its own pickers can complete; the cases below
	 * then handle the codes this activity started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is handled once the web view is gone.
		if (mXWalkView != null) {
			mXWalkView.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case TAKE_PICTURE:
					// CameraActivity reports the saved photo's file path in the "path" extra.
					String path = data.getStringExtra("path");
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					// Fit within 720 by 540 without enlarging: a 4000 by 3000 photo gets min(0.18,
					// 0.18) = 0.18 and becomes 720 by 540, while 640 by 480 gives 1.125, capped to
					// 1.0, so it stays as it is.
					float pictureScale = Math.min(720.0f / bitmap.getWidth(), 540.0f / bitmap.getHeight());
					if (pictureScale > 1.0f) {
						pictureScale = 1.0f;
					}
					Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
							(int) (bitmap.getWidth() * pictureScale),
							(int) (bitmap.getHeight() * pictureScale));
					// The scaled bitmap goes to the page as a string from MyConvert, the full-size
					// one is recycled, and the scaled copy is also saved in the storage root under
					// a millisecond name.
					String bitmapstringtake = MyConvert.Bitmap2String(newBitmap);
					mXWalkView.load("javascript:insertImageAndroid('" + bitmapstringtake + "')", null);
					// Only the decoded original is recycled here; the scaled bitmap is still
					// needed for the save that follows.
					bitmap.recycle();
					ImageTools.savePhotoToSDCard(newBitmap,
							Environment.getExternalStorageDirectory()
									.getAbsolutePath(),
							String.valueOf(System.currentTimeMillis()));
					break;
				// Gallery images use the same 720 by 540 fit but are not saved; if loading fails
				// the stack trace is printed and nothing is inserted.
				case CHOOSE_PICTURE:
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData(); // 获得图片的uri
					try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(
								resolver, originalUri);
						// A null bitmap from the resolver is skipped without inserting anything.
						if (photo != null) {
							float photoScale = Math.min(720.0f / photo.getWidth(),
									540.0f / photo.getHeight());
							if (photoScale > 1.0f) {
								photoScale = 1.0f;
							}
							Bitmap smallBitmap = ImageTools.zoomBitmap(
									photo, (int) (photo.getWidth() * photoScale),
									(int) (photo.getHeight() * photoScale));
							String bitmapstringchoose = MyConvert.Bitmap2String(smallBitmap);
							mXWalkView.load("javascript:insertImageAndroid('" + bitmapstringchoose + "')", null);
							photo.recycle();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Hands the chosen URI, or null when no data came back, to the waiting upload
				// callback, then clears it so another chooser can open.
				case FILECHOOSER_RESULTCODE:
					if (mUploadMessage != null) {
						Uri result = data == null || resultCode != RESULT_OK ? null
								: data.getData();
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					}
					break;
				}
			} else {
				// Any cancelled or failed result answers a pending upload with null, so the page's
				// callback completes and openFileChooser accepts the next request.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		}
	}

	/**
	 * Offers camera or gallery; both results arrive in onActivityResult under TAKE_PICTURE or
	 * CHOOSE_PICTURE.
	 */
	public void showPicturePicker(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LanguageManager.getValue("androidImageTitle"));
		builder.setNegativeButton(
				LanguageManager.getValue("androidImageCancel"), null);
		builder.setItems(new String[] {
				LanguageManager.getValue("androidImageButton"),
				LanguageManager.getValue("androidImageButton1") },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(MainActivity.this,CameraActivity.class);
							intent.putExtra("path",Environment.getExternalStorageDirectory().getPath());
							intent.putExtra("open_photo_preview", true);
							intent.putExtra("use_front_camera", false);
							startActivityForResult(intent, TAKE_PICTURE);
							break;
						case 1:
							Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");
							startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Saves the board bitmap to the "lanrevik" folder under getSDPath with a date-time name, using
	 * dots in the time part, then shows a toast built from the localized message and the date
	 * text.
	 */
	public void savePicturePicker(Context context) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		String dateStr = dateFormat.format(new Date());
		ImageTools.savePhotoToSDCard(signatureView.saveAsBitmap(), getSDPath() + "/lanrevik/","screenshot_" + dateStr);
		Toast.makeText(this,LanguageManager.getValue("androidImageSave")+" \"\\webboard\\screenshot"+dateStr+".png\"", Toast.LENGTH_SHORT).show();
	}

	public void refreshPPTListAndroid() {
		mXWalkView.load("javascript:refreshPPTListAndroid()", null);
	}

	/**
	 * The index comes from the file dialog and selects the ID at that position in pptListIDArray.
	 */
	public void PPTListSelectAndroid(final int i) {
		final String id = pptListIDArray[i];
		mXWalkView.load("javascript:PPTListSelectAndroid('" + id + "')", null);
	}

	/**
	 * type and event are quoted in the script, but data is inserted as is, so callers must pass a
	 * script expression such as JSON object text.
	 */
	public void sendMessage(final String type, final String event, final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mXWalkView.load("javascript:sendMessage('" + type + "','"+ event + "'," + data + ")", null);
			}
		});
	}

	/**
	 * The web view's timers and rendering follow the activity lifecycle: paused and hidden here,
	 * resumed and shown in onResume, destroyed in onDestroy.
	 */
	@Override
    protected void onPause() {
        super.onPause();
        if (mXWalkView != null) {
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
    }

    /**
     * New intents are handed to the web view so it can act on them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (mXWalkView != null) {
            mXWalkView.onNewIntent(intent);
        }
    }

	/**
	 * Server choices sit in a submenu under item ids 1, 2, 3, 6 and 7; id 4 reloads and id 5
	 * exits, all matched by id in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu submenu = menu.addSubMenu(Menu.NONE, 0, 0, LanguageManager.getValue("androidServerTitle"));
		submenu.add(0, 1, 1, "www.primary-server.example");
		submenu.add(0, 2, 2, "192.168.23.1");
		submenu.add(0, 3, 3, "192.168.1.100");
		submenu.add(0, 6, 6, "192.168.1.102");
		submenu.add(0, 7, 7, "192.168.1.108");
		menu.add(0, 4, 4, LanguageManager.getValue("androidServerRefresh"));
		menu.add(0, 5, 5, LanguageManager.getValue("androidExit"));
		return true;
	}

	/**
	 * Each server item clears the cache including disk files, loads that server and stores it in
	 * url, so retries, refresh and loadUserInfo follow the choice.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids are tested one by one; an unmatched id does nothing and still reports the item as
		// handled.
		if (item.getItemId() == 1) {
			mXWalkView.clearCache(true);
			mXWalkView.load("http://primary-server.example/", null);
			url = "http://primary-server.example/";
		} else if (item.getItemId() == 2) {
			mXWalkView.clearCache(true);
			mXWalkView.load("http://192.168.23.1:8080/lanrevik", null);
			url = "http://192.168.23.1:8080/lanrevik";
		} else if (item.getItemId() == 3) {
			mXWalkView.clearCache(true);
			mXWalkView.load("http://192.168.1.100:8080/lanrevik", null);
			url = "http://192.168.1.100:8080/lanrevik";
		} else if (item.getItemId() == 6) {
			mXWalkView.clearCache(true);
			mXWalkView.load("http://192.168.1.102:8080/lanrevik", null);
			url = "http://192.168.1.102:8080/lanrevik";
		} else if (item.getItemId() == 7) {
			mXWalkView.clearCache(true);
			mXWalkView.load("http://192.168.1.108:8080/lanrevik", null);
			url = "http://192.168.1.108:8080/lanrevik";
		} else if (item.getItemId() == 4) {
			mXWalkView.clearCache(true);
			mXWalkView.load(url, null);
		} else if(item.getItemId() == 5){
            // finish closes the activity, and System.exit then ends the whole process right away.
            finish();
            System.exit(0);
        }
		return true;
	}

	/**
	 * Methods the page calls as NativeInterface. Page calls can arrive off the UI thread, so
	 * methods touching views post their work through runOnUiThread, while plain field and
	 * preference updates run on the calling thread.
	 */
	public class JsInterface {

		/**
		 * Folder for cached files and saved images, fixed when the interface is created and made
		 * by the constructor; resolveInPath keeps every file name inside it.
		 */
		final String path = getSDPath() + "/lshao/";
		
		public JsInterface() {
			File file = new File(path);
			file.mkdirs();
		}

		/**
		 * Joins a page-supplied name to the folder and canonicalizes both. The result must lie
		 * strictly under the folder, so "notes/a.json" is accepted while "../a.json", an absolute
		 * path elsewhere, or an empty name resolving to the folder itself throw IOException.
		 */
		private File resolveInPath(String name) throws IOException {
			File base = new File(path).getCanonicalFile();
			File file = new File(base, name).getCanonicalFile();
			// The separator is appended so that a sibling folder whose name merely starts with the
			// same text is not accepted.
			if (!file.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("Invalid file name: " + name);
			}
			return file;
		}
		
		/**
		 * Closes the activity at the page's request, on the UI thread.
		 */
		@JavascriptInterface
		public void exit() {
			runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	finish();
                }
            });
		}
		
		@JavascriptInterface
		public void webRTCStart(String username) {

		}

		@JavascriptInterface
		public void webRTCCall(String username, String state) {

		}

		@JavascriptInterface
		public void onWebRTCMessage(String message) {

		}

		@JavascriptInterface
		public void webRTCOpenVideo() {

		}

		@JavascriptInterface
		public void webRTCCloseVideo() {

		}

		@JavascriptInterface
		public void webRTCDestory() {

		}

		/**
		 * Clears the drawing and hides the board with its file, color and screen-write buttons;
		 * hideAppDrawboard hides the same views without clearing.
		 */
		@JavascriptInterface
		public void closeDrawBoard() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					signatureView.clear();
					drawContainer.setVisibility(View.GONE);
					btnfile.setVisibility(View.GONE);
					colorboardbutton.setVisibility(View.GONE);
					screenwriteoption.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * pptVisible changes at once on the calling thread, which is what the menu rules read.
		 */
		@JavascriptInterface
		public void setDocumentVisible(boolean visible) {
			pptVisible = visible;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only when the board reports an actual change is the container flipped from 0
					// to 180 degrees and the file menu redrawn, so items 3 to 6 switch between
					// grey and white.
					if (signatureView.setDocumentVisible(visible)) {
						applyRotation(0, 0, 180, visible);

						BaseAdapter sa = (BaseAdapter) listview.getAdapter();
						sa.notifyDataSetChanged();
					}
				}
			});
		}

		/**
		 * Sets the language and its resource JSON for LanguageManager; labels already built, such
		 * as the file menu from startExam or startDiscuss, keep their text until rebuilt.
		 */
		@JavascriptInterface
		public void changeLanguage(String language, String res) {
			LanguageManager.setDefaultLanguage(language);
			LanguageManager.setLanguageJson(res);
		}

		/**
		 * Returns the language saved in the "language" preferences, or "CN" or "EN" from
		 * LanguageManager.isZh when none is saved; the "" default makes the empty case the only
		 * fallback.
		 */
		@JavascriptInterface
		public String getLanguage(){
			SharedPreferences preference=mainActivity.getSharedPreferences("language",MODE_PRIVATE);
			String languageName = preference.getString("language","");
			if(languageName == null || languageName.isEmpty()){
				if(LanguageManager.isZh()){
					languageName="CN";
				} else {
					languageName="EN";
				}	
			}
			return languageName;
		}
		
		/**
		 * Page number text is shown on the UI thread exactly as sent.
		 */
		@JavascriptInterface
		public void updatePageNumber(String str) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pageNum.setText(str);
				}
			});
		}

		/**
		 * Matches the board to a document of the given height scrolled to a given position, both
		 * in page units.
		 */
		@JavascriptInterface
		public void setCanvasHeightScroll(final int height, final int scrollpos) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Page units become screen pixels through the board's viewport scale and
					// signatureScale; with a viewport scale of 1 and signatureScale 1.3395, height
					// 2000 gives 2679 px and scroll 1500 gives 2009 px.
					int currPPTHeight = (int) (height * signatureView.getViewportScale() * signatureScale);
					int scrollHeightPos = (int) (scrollpos * signatureView.getViewportScale() * signatureScale);

					int drawHeight = drawContainer.getLayoutParams().height;
					int signatureHeight = signatureView.getLayoutParams().height;
					// The board's logical height becomes the larger of the container and the
					// document, each divided back by signatureScale: a 1080 px container under a
					// 2679 px document yields 2000. The inequality checks skip relayout when the
					// height is already right, and equal heights change nothing.
					if (drawHeight > currPPTHeight
							&& signatureHeight != (int) (drawHeight / signatureScale)) {
						ViewGroup.LayoutParams layoutParams = signatureView
								.getLayoutParams();
						layoutParams.height = (int) (drawHeight / signatureScale);
						signatureView.setLayoutParams(layoutParams);
					} else if (drawHeight < currPPTHeight
							&& signatureHeight != (int) (currPPTHeight / signatureScale)) {
						ViewGroup.LayoutParams layoutParams = signatureView
								.getLayoutParams();
						layoutParams.height = (int) (currPPTHeight / signatureScale);
						signatureView.setLayoutParams(layoutParams);
					}

					// Scroll is clamped to 0 through document height minus container height: in
					// the example min(2009, 2679 - 1080) = 1599. A document shorter than the
					// container gives a negative limit, which the next check turns into 0.
					if (scrollHeightPos > 0) {
						scrollHeightPos = Math.min(scrollHeightPos, currPPTHeight
								- drawHeight);
					}
					if (scrollHeightPos < 0) {
						scrollHeightPos = 0;
					}
					drawContainer.scrollTo(0, scrollHeightPos);

					RelativeLayout.LayoutParams Lp = (RelativeLayout.LayoutParams) pageNumLayout.getLayoutParams();
					// The page number strip moves with the scroll so it stays on the visible
					// bottom edge.
					Lp.topMargin = scrollHeightPos + drawHeight - Lp.height;
					pageNumLayout.setLayoutParams(Lp);
				}
			});
		}

		@JavascriptInterface
		public void setCanvasVisible(boolean visible) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (visible) {
						drawContainer.setVisibility(View.VISIBLE);
					} else {
						drawContainer.setVisibility(View.GONE);
					}
				}
			});
		}

		@JavascriptInterface
		public void refreshCanvas() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					signatureView.invalidate();
				}
			});
		}

		/**
		 * An empty string removes the document image; any other text is decoded by MyConvert into
		 * the background bitmap.
		 */
		@JavascriptInterface
		public void setDocmentImage(String imgData) {
			if (imgData.isEmpty()) {
				signatureView.setDocmentImage(null);
			} else {
				signatureView.setDocmentImage(MyConvert.String2Bitmap(imgData));
			}
		}

		/**
		 * The page sets the board's draw type directly; for types 0, 1, 5, 6 and 7 no shape cell
		 * stays selected.
		 */
		@JavascriptInterface
		public void setDrawTypeIndex(final int drawTypeIndex) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					signatureView.setDrawTypeIndex(drawTypeIndex);
					// Other types keep shapetype, so the grid keeps highlighting the last shape
					// chosen.
					switch (drawTypeIndex) {
					case 0:
					case 1:
					case 5:
					case 6:
					case 7:
						shapetype = -1;
						break;
					}
				}
			});
		}

		@JavascriptInterface
		public void clearShapeType() {
			shapetype = -1;
		}

		@JavascriptInterface
		public void closeMsg() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertMsg.hide();
				}
			});
		}

		@JavascriptInterface
		public void showMsg(String str) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertMsg.setMessage(str);
					alertMsg.show();
				}
			});
		}

		/**
		 * Starts the board in its three-item menu layout with the sizes from a JSON object. A
		 * missing or mistyped key throws JSONException and stops at that point: if "pageWidth" is
		 * missing, pptVisible and the menu are already changed but the board is not started.
		 */
		@JavascriptInterface
		public void startExam(String params) {
			try {
				JSONObject paramJson = new JSONObject(params);

				// pptVisible is read first, so a JSON without it changes nothing at all.
				pptVisible = paramJson.getBoolean("pptVisible");
				
				fileMenuItems = new String[] {
						LanguageManager.getValue("openPPT"),
						LanguageManager.getValue("newFile"),
						LanguageManager.getValue("exitroom") };

				// The ten size values are read as ints and widened to floats, in the order
				// initAllLayoutValues expects.
				drawboardStart(paramJson.getInt("pageWidth"), 
						paramJson.getInt("pageHeight"), 
						paramJson.getInt("drawWidth"),
						paramJson.getInt("drawHeight"),
						paramJson.getInt("drawLeft"),
						paramJson.getInt("drawTop"),
						paramJson.getInt("buttonWidth"),
						paramJson.getInt("buttonHeight"),
						paramJson.getInt("fileTop"),
						paramJson.getInt("colorboardTop"));
			} catch (JSONException e) {
			}
		}

		/**
		 * Same as startExam but with the nine-item menu, whose click handling includes history,
		 * pages, images and the board switch.
		 */
		@JavascriptInterface
		public void startDiscuss(String params) {
			try {
				JSONObject paramJson = new JSONObject(params);

				pptVisible = paramJson.getBoolean("pptVisible");
				
				fileMenuItems = new String[] {
						LanguageManager.getValue("openPPT"),
						LanguageManager.getValue("openRecord"),
						LanguageManager.getValue("newFile"),
						LanguageManager.getValue("newPage"),
						LanguageManager.getValue("delPage"),
						LanguageManager.getValue("insertImage"),
						LanguageManager.getValue("saveImage"),
						LanguageManager.getValue("changePPTandBoard"),
						LanguageManager.getValue("exitroom") };

				drawboardStart(paramJson.getInt("pageWidth"), 
						paramJson.getInt("pageHeight"), 
						paramJson.getInt("drawWidth"),
						paramJson.getInt("drawHeight"),
						paramJson.getInt("drawLeft"),
						paramJson.getInt("drawTop"),
						paramJson.getInt("buttonWidth"),
						paramJson.getInt("buttonHeight"),
						paramJson.getInt("fileTop"),
						paramJson.getInt("colorboardTop"));
			} catch (JSONException e) {
			}
		}

		/**
		 * Runs the whole start on the UI thread in a fixed order; the try only covers posting the
		 * work, not the work itself.
		 */
		private void drawboardStart(final float pageWidth, final float pageHeight, final float drawWidth, final float drawHeight,
				final float drawLeft, final float drawTop, final float buttonWidth, final float buttonHeight,
				final float fileTop, final float colorboardTop) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Layout comes first because it sizes the menu from the fileMenuItems
						// array the caller has just replaced.
						initAllLayoutValues(pageWidth, pageHeight, drawWidth, drawHeight,
							drawLeft, drawTop, buttonWidth, buttonHeight, fileTop, colorboardTop);
						refreshPPTListAndroid();

						drawContainer.setVisibility(View.VISIBLE);
						signatureView.initBoard();
						signatureView.setDrawTypeIndex(1);
						signatureView.setDocumentVisible(true);
						// After the board is reset and set to draw type 1 with its document shown,
						// the saved pen color is applied again.
						loadDrawBoardMessage();

						btnfile.setVisibility(View.VISIBLE);
						colorboardbutton.setVisibility(View.VISIBLE);
						screenwriteoption.setVisibility(View.VISIBLE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * control and the board's canWrite always change together, gating both native controls and
		 * drawing.
		 */
		@JavascriptInterface
		public void changeControl(boolean state) {
			if (state) {
				control = true;
				signatureView.canWrite = true;
			} else {
				control = false;
				signatureView.canWrite = false;
			}
		}

		/**
		 * Both strings are split on "/", so names and IDs must have the same count and contain no
		 * "/"; an empty string becomes one empty entry.
		 */
		@JavascriptInterface
		public void sendPPTListToApp(String pptIDList, String pptNameList) {
			pptListNameArray = pptNameList.split("/");
			pptListIDArray = pptIDList.split("/");
		}

		/**
		 * Same split rule as the document lists, filling the arrays used by showHistoryList.
		 */
		@JavascriptInterface
		public void sendHistoryListToApp(String historyList, String historyNameList) {
			historyListArray = historyList.split("/");
			historyListNameArray = historyNameList.split("/");
		}

		/**
		 * Messages from the page are applied to the board on the UI thread.
		 */
		@JavascriptInterface
		public void onDrawboardMessage(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					signatureView.onDrawBoardMessage(message);
				}
			});
		}

		/**
		 * Hides the board and its buttons but keeps the drawing, unlike closeDrawBoard.
		 */
		@JavascriptInterface
		public void hideAppDrawboard() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					drawContainer.setVisibility(View.GONE);
					btnfile.setVisibility(View.GONE);
					colorboardbutton.setVisibility(View.GONE);
					screenwriteoption.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * Returns the file's first line and its modification time as {"time":ms, "data":line}; the
		 * line is inserted as is, so it must itself be JSON.
		 */
		@JavascriptInterface
		public String getCachedFile(String filename) {
			String data = "";
			long time = 0;
			try {
				File file = resolveInPath(filename);
				time = file.lastModified();

				FileInputStream fs = new FileInputStream(file);
				BufferedReader buffreader = new BufferedReader(new InputStreamReader(fs));
				// Only the first line is read, which fits data written as a single line by
				// saveCachedFile.
				data = buffreader.readLine();
				fs.close();
			} catch (Exception e) {}
			// A missing file has lastModified 0, so missing, empty, unreadable or rejected names
			// all return null.
			return (data == null || data.isEmpty() || time <= 0) ? null : "{\"time\":" + time + ", \"data\":" + data + "}";
		}

		/**
		 * Writes the whole string with the platform's default charset, replacing any existing
		 * file; any exception, including a name resolveInPath rejects, ends the call without a
		 * result.
		 */
		@JavascriptInterface
		public void saveCachedFile(String filename, String data) {
			try {
				File file = resolveInPath(filename);
				OutputStream outstream = new FileOutputStream(file);
				OutputStreamWriter out = new OutputStreamWriter(outstream);
				out.write(data);
				out.close();
			} catch (Exception e) { }
		}

		/**
		 * Login is kept under "username" and "userpsw" in the same "person" preferences as the pen
		 * color.
		 */
		@JavascriptInterface
		public void saveUserInfo(String username, String userpwd) {
			SharedPreferences preference = getSharedPreferences("person", 0);
			Editor edit = preference.edit();
			edit.putString("username", username);
			edit.putString("userpsw", userpwd);
			edit.commit();
		}

		@JavascriptInterface
		public void deleteUserInfo() {
			SharedPreferences preference = getSharedPreferences("person", 0);
			Editor edit = preference.edit();
			edit.remove("username");
			edit.remove("userpsw");
			edit.commit();
		}

		/**
		 * Hands the saved login back to the page as "username:password" text.
		 */
		@JavascriptInterface
		public String loadUserInfo() {
			// String.valueOf turns a null pageUrl into the text "null", whose parsed scheme is
			// null, so the check fails and null is returned.
			Uri server = Uri.parse(url), shown = Uri.parse(String.valueOf(pageUrl));
			if (!(server.getScheme() + "://" + server.getAuthority()).equals(shown.getScheme() + "://" + shown.getAuthority()))
				return null; // only a page of the chosen server gets the login back
			SharedPreferences preference = getSharedPreferences("person", 0);
			String Username = preference.getString("username", "");
			String Password = preference.getString("userpsw", "");
			String Info = Username + ":" + Password;
			// Anything shorter than 6 characters returns null; with nothing saved the text is ":"
			// of length 1.
			if (Info.length() < 6)
				Info = null;
			return Info;
		}

		/**
		 * Every parameter is stored as text; the four known keys also update BoardConst at once. A
		 * value that is not a number throws after it has already been saved.
		 */
		@JavascriptInterface
		public void setBoardParams(String param, String value) {
			SharedPreferences preference = getSharedPreferences("BoardParams", 0);
			Editor edit = preference.edit();
			edit.putString(param, value);
			edit.commit();

			if (param.equals("_screen")) {
				BoardConst.boardParams_screen = Integer.parseInt(value);
			} else if (param.equals("_switch")) {
				BoardConst.boardParams_switch = Integer.parseInt(value);
			} else if (param.equals("_switchTime")) {
				BoardConst.boardParams_switchTime = Double.parseDouble(value);
			} else if (param.equals("_penUpTime")) {
				BoardConst.boardParams_penUpTime = Double.parseDouble(value);
			}
		}

		/**
		 * Loads the saved values into BoardConst, keeping the current BoardConst values for keys
		 * never saved, and returns all four as JSON.
		 */
		@JavascriptInterface
		public String getBoardParams() {
			SharedPreferences preference = getSharedPreferences("BoardParams", 0);
			String _screen = preference.getString("_screen", "");
			String _switch = preference.getString("_switch", "");
			String _switchTime = preference.getString("_switchTime", "");
			String _penUpTime = preference.getString("_penUpTime", "");

			if (!_screen.isEmpty()) {
				BoardConst.boardParams_screen = Integer.parseInt(_screen);
			}
			if (!_switch.isEmpty()) {
				BoardConst.boardParams_switch = Integer.parseInt(_switch);
			}
			if (!_switchTime.isEmpty()) {
				BoardConst.boardParams_switchTime = Double.parseDouble(_switchTime);
			}
			if (!_penUpTime.isEmpty()) {
				BoardConst.boardParams_penUpTime = Double.parseDouble(_penUpTime);
			}

			// Numbers are written without quotes, so the result parses as a JSON object of four
			// numbers.
			return "{\"_screen\":" + BoardConst.boardParams_screen + 
					", \"_switch\":" + BoardConst.boardParams_switch + 
					", \"_switchTime\":" + BoardConst.boardParams_switchTime + 
					", \"_penUpTime\":" + BoardConst.boardParams_penUpTime + "}";
		}

		/**
		 * Saves Base64 image data into the interface folder; a null string does nothing. Rejected
		 * names and write errors other than a missing file reach the page as IOException.
		 */
		@JavascriptInterface
		public void saveImage(String data, final String imageName) throws IOException {
			if (data != null) {
				// Decoded once up front; the dialog handlers below reuse the same bytes.
				final byte[] buffer = Base64.decode(data, Base64.DEFAULT);

				File saveFile = new File(path);
				if (!saveFile.exists()) {
					saveFile.mkdirs();
				}

				// The name is checked before any dialog appears, so a rejected name never gets to
				// the replace or copy choice.
				final File imageFile = resolveInPath(imageName);
				// For an existing file the user chooses replace or copy; in both cases the new
				// file is announced to the media scanner and a confirmation dialog follows.
				if (imageFile.exists()) {

					new AlertDialog.Builder(MainActivity.this)
							.setTitle(LanguageManager.getValue("androidSaveTitle"))
							.setMessage(LanguageManager.getValue("androidSaveMessage1"))
							.setPositiveButton(
									LanguageManager.getValue("androidSaveReplace"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int i) {
											try {
												File replacedFile = resolveInPath(imageName);
												FileOutputStream fos = new FileOutputStream(replacedFile);
												fos.write(buffer);
												fos.close();

												// The media scanner broadcast makes the saved file
												// visible to gallery apps.
												Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
												Uri uri = Uri.fromFile(replacedFile);
												intent.setData(uri);
												sendBroadcast(intent);

												new AlertDialog.Builder(MainActivity.this)
														.setTitle(LanguageManager.getValue("androidSaveTitle"))
														.setMessage(LanguageManager.getValue("androidSaveMessage"))
														.setPositiveButton(
																LanguageManager.getValue("androidSaveOk"), null)
														.show();
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									})
							.setNegativeButton(
									LanguageManager.getValue("androidSaveCopy"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int i) {
											// The copy name drops the last four characters and
											// adds "_copy.jpg", so "board.jpg" becomes
											// "board_copy.jpg"; the copy name is checked by
											// resolveInPath like the original.
											String imageNameFuBen = imageName.substring(0, imageName.length() - 4) + "_copy.jpg";
											try {
												File copyFile = resolveInPath(imageNameFuBen);
												FileOutputStream fos = new FileOutputStream(copyFile);
												fos.write(buffer);
												fos.close();

												Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
												Uri uri = Uri.fromFile(copyFile);
												intent.setData(uri);
												sendBroadcast(intent);

												new AlertDialog.Builder(MainActivity.this)
														.setTitle(LanguageManager.getValue("androidSaveTitle"))
														.setMessage(LanguageManager.getValue("androidSaveMessage"))
														.setPositiveButton(
																LanguageManager.getValue("androidSaveOk"), null)
														.show();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}).show();
				} else {
					// A new file is written directly, then scanned and confirmed the same way as a
					// replacement.
					try {
						FileOutputStream fos = new FileOutputStream(imageFile);
						fos.write(buffer);
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(imageFile);
					intent.setData(uri);
					sendBroadcast(intent);

					new AlertDialog.Builder(MainActivity.this)
							.setTitle(LanguageManager.getValue("androidSaveTitle"))
							.setMessage(LanguageManager.getValue("androidSaveMessage"))
							.setPositiveButton(
									LanguageManager.getValue("androidSaveOk"), null)
							.show();
				}
			}
		}
	}

    /**
     * Web view client that logs window, dialog, fullscreen and scale events and routes upload
     * requests to a system file picker.
     */
    class UIClient extends XWalkUIClient {
        public UIClient(XWalkView xwalkView) {
            super(xwalkView);
        }

        @Override
        public void onJavascriptCloseWindow(XWalkView view) {
            super.onJavascriptCloseWindow(view);
            Log.d(TAG, "Window closed.");
        }

        @Override
        public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type,
                String url, String message, String defaultValue, XWalkJavascriptResult result) {
            Log.d(TAG, "Show JS dialog.");
            return super.onJavascriptModalDialog(view, type, url, message, defaultValue, result);
        }

        @Override
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            super.onFullscreenToggled(view, enterFullscreen);
            if (enterFullscreen) {
                Log.d(TAG, "Entered fullscreen.");
            } else {
                Log.d(TAG, "Exited fullscreen.");
            }
        }

        /**
         * Only one chooser is open at a time: the callback is kept and GET_CONTENT started, and
         * onActivityResult later answers and clears it.
         */
        public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadFile;
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
                Log.d(TAG, "Opened file chooser.");
            }
        }

        /**
         * Asks for any openable content of the type "file/open".
         */
        private Intent createDefaultOpenableIntent() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("file/open");
            return i;
        }

        private Intent createChooserIntent(Intent... intents) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            return chooser;
        }

        /**
         * Capture intent that writes into the DCIM "browser-photos" folder, creating it if needed,
         * and remembers the file path in mCameraFilePath.
         */
        private Intent createCameraIntent() {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File externalDataDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath()
                    + File.separator + "browser-photos");
            cameraDataDir.mkdirs();
            mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
                    + System.currentTimeMillis() + ".jpg";
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
            return cameraIntent;
        }

        private Intent createCamcorderIntent() {
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        private Intent createSoundRecorderIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }

        @Override
        public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            Log.d(TAG, "Scale changed.");
        }
    }
    
    /**
     * Back pressed twice within 2000 ms exits: presses at 0 s and 1.5 s close the app, while
     * presses at 0 s and 2.5 s show the toast twice.
     */
    private void exitBy2Click() {  
        Timer tExit = null;  
        // The first press shows the hint and arms the flag; a timer clears it again after 2000 ms.
        if (isExit == false) {  
            isExit = true; // 准备退出  
            Toast.makeText(this, LanguageManager.getValue("androidExitToast"),  
                    Toast.LENGTH_SHORT).show();  
            tExit = new Timer();  
            tExit.schedule(new TimerTask() {  
                @Override  
                public void run() {  
                    isExit = false; // 取消退出  
                }  
            }, 2000); // 2秒后执行TimerTask任务  
        } else {  
            // Ends the activity and then the process.
            finish();  
            System.exit(0);  
        }  
    }  

    /**
     * Back key presses are all consumed here, so neither the web view nor the activity ever sees a
     * back navigation.
     */
    @Override  
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only events other than ACTION_UP trigger, so one press counts once and its release is
    	// passed on.
    	if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_UP)) {
    		exitBy2Click();// 调用双击退出函数  
    		return true;
        }
        return super.dispatchKeyEvent(event);
    }  
}
