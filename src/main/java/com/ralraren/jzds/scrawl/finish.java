/*
 * An Activity shown once a picture is finished: it displays CommonVariable.AppBitmap, lets the
 * user drag the layout around, and offers save, share, back and home actions. Saving writes the
 * bitmap as a timestamp-named PNG under external storage and sets saveFlag. saveFlag then decides
 * whether back asks for confirmation and whether share must save first. saveToSDCard also sets the
 * static filePath, which share reads to build its stream Uri. Every exit by back or the dialog
 * first calls cutviewVar.finishback when ispreview is set, and clears that flag.
 */
package com.ralraren.jzds.scrawl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class finish extends Activity {
	    /**
	     * Holds the path of the last PNG that saveToSDCard or saveSD tried to write. It is static,
	     * so it is shared by every instance of this activity.
	     */
	    static String filePath = null;
	    /**
	     * Name of the SharedPreferences file that onResume reads for the music switch.
	     */
	    private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
	    /**
	     * The bare timestamp name, with no folder or extension, from the latest saveBitmap call.
	     */
	    private String fileName;
	    private Button shareBtn, backBtn, saveBtn, homeBtn;
	    private Context context;
	    /**
	     * Set only by a successful saveBitmap and never cleared. Once it is true, save shows
	     * finishTips1 instead of writing again, share skips saving, and back leaves without the
	     * dialog.
	     */
	    private boolean saveFlag = false;
	    private boolean clksave;
	    private String curyeltext;
	    private String curyelstring;
	    private Button curyelbtn;

	    ImageView iv;
	    LinearLayout finishLayout;
	    /**
	     * Set by saveSD after it succeeds or fails; back and share go by saveFlag instead.
	     */
	    boolean issave;// 是否保存至系统相册
		//改变画布位置
	    private int xSpan, ySpan; // 控制画布相对于手指的滑动偏移量
	    /**
	     * These are per-event deltas, computed afresh on each MOVE, not running positions.
	     */
	    private int mveX, mveY; // 控制画布位置，实现画布移动的效果
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature must run before setContentView, or the platform throws.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.finish);
	        
	        iv = ((ImageView) findViewById(R.id.imageBkfinsish));
	        Animation anim = AnimationUtils.loadAnimation(this,
	                R.anim.finishanim);
	        iv.startAnimation(anim);
	        // If AppBitmap is null, the view shows nothing, and a later save fails inside
	        // saveToSDCard's catch and returns false.
	        iv.setImageBitmap(CommonVariable.AppBitmap);
	        issave = false;
	        clksave = false;
	        curyelbtn = null;
	        curyelstring = null;
	        curyeltext = null;

	        // Runs after setContentView, so findViewById can find the buttons and layout.
	        bind();

	    }

	    /**
	     * Back before any save opens the confirm dialog and consumes the key. After a save, it
	     * leaves at once, first returning the cut view from preview if ispreview is set.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            if (false == saveFlag) {
	                dialog();
	                // Handled here, so that the key's release does not finish the page behind the
	                // dialog.
	                return true;
	            } else {
	                if (CommonVariable.ispreview == true) {
	                    CommonVariable.cutviewVar.finishback();
	                    CommonVariable.ispreview = false;

	                    // Build.VERSION.SDK is the API level as a string. The slide-right
	                    // transition is applied only above level 5.
	                    int osVersion = Integer.valueOf(Build.VERSION.SDK);
	                    if (osVersion > 5) {
	                        overridePendingTransition(R.anim.translate_to_right,
	                                R.anim.translate_to_right_hide);
	                    }
	                    finish();

	                } else {
	                    int osVersion = Integer.valueOf(Build.VERSION.SDK);
	                    if (osVersion > 5) {
	                        overridePendingTransition(R.anim.translate_to_right,
	                                R.anim.translate_to_right_hide);
	                    }
	                    finish();
	                }
	            }
	        }
	        // Otherwise the event is passed to the superclass, even after finish() has been called
	        // here.
	        return super.onKeyDown(keyCode, event);

	    }

	    private void bind() {
	        finishLayout = (LinearLayout) findViewById(R.id.finishLayout);// 设为可移动范围
	        // Touches anywhere on this layout drag the whole layout's content; see moveCanvas.
	        finishLayout.setOnTouchListener(moveCanvas);
	    	
	    	saveBtn = (Button) findViewById(R.id.saveBtn);
	        shareBtn = (Button) findViewById(R.id.shareBtn);
	        backBtn = (Button) findViewById(R.id.backBtn);
	        homeBtn = (Button) findViewById(R.id.homeBtn);
	        saveBtn.setOnClickListener(saveListener);
	        context = this;
	        shareBtn.setOnClickListener(shareListener);
	        homeBtn.setOnClickListener(homeListener);
	        backBtn.setOnClickListener(backListener);

	    }

	    private View.OnClickListener saveListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The analytics event is sent before anything else, so repeated and failed saves
	        	// are counted too.
	        	MobclickAgent.onEvent(finish.this, "Free_save");
	            // Removes the opening animation, if it is still running, so the image shows
	            // untransformed.
	            iv.clearAnimation();
	            // A second press after a successful save only shows a tip and writes no new file.
	            if (saveFlag) {
	                String tempStr = getString(R.string.finishTips1);
	                Toast.makeText(getApplicationContext(), tempStr,
	                        Toast.LENGTH_SHORT).show();
	            } else {
	                if (saveBitmap()) {
	                    String tempStr = getString(R.string.finishTips2);
	                    Toast.makeText(getApplicationContext(), tempStr,
	                            Toast.LENGTH_SHORT).show();
	                } else {
	                    String tempStr = getString(R.string.errorTips);
	                    Toast.makeText(getApplicationContext(), tempStr,
	                            Toast.LENGTH_SHORT).show();
	                }
	            }
	        }
	    };

	    private View.OnClickListener shareListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	 MobclickAgent.onEvent(finish.this, "Free_share");
	            iv.clearAnimation();

	            // When nothing has been saved yet, the picture is saved first so that filePath
	            // points to a file. A failed save is told and nothing is shared.
	            if (false == saveFlag) {
	                if (!saveBitmap()) {
	                    Toast.makeText(getApplicationContext(), R.string.errorTips,
	                            Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                String tempStr = getString(R.string.finishTips3);
	                Toast.makeText(getApplicationContext(), tempStr,
	                        Toast.LENGTH_SHORT).show();
	            }

	            // The Uri comes from filePath, which was set by the save just above or by an
	            // earlier one.
	            Intent shareIntent = new Intent(Intent.ACTION_SEND);// 分享的主要代码
	            shareIntent.putExtra(Intent.EXTRA_STREAM,
	                    Uri.fromFile(new File(filePath)));
	            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.finishTips4));
	            // saveToSDCard writes PNG data.
	            shareIntent.setType("image/png");
	            // A chooser lets the user pick the receiving app each time, with shareTips as its
	            // title.
	            startActivity(Intent.createChooser(
	                    shareIntent,
	                    getString( R.string.shareTips)));
	        }
	    };

	    public View.OnClickListener homeListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Opens the main page, then closes both this screen and the scrawl screen beneath
	            // it.
	            Intent inte = new Intent();
	            inte.setClass(finish.this, MainPage.class);
	            startActivity(inte);

	            int osVersion = Integer.valueOf(Build.VERSION.SDK);
	            if (osVersion > 5) {
	                overridePendingTransition(R.anim.translate_to_right,
	                        R.anim.translate_to_right_hide);
	            }

	            // ScrawlActivity.instance must be non-null at this point, or this line throws.
	            ScrawlActivity.instance.finish();// 若要退出落款应用程序，请加该句
	            finish();// 若无落款应用程序，请加该句
	        }
	    };

	    private View.OnClickListener backListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // This mirrors the back-key handling in onKeyDown.
	            if (false == saveFlag) {
	                dialog();
	            } else {
	            	
	                if (CommonVariable.ispreview == true) {
	                    CommonVariable.cutviewVar.finishback();
	                    CommonVariable.ispreview = false;

	                    int osVersion = Integer.valueOf(Build.VERSION.SDK);
	                    if (osVersion > 5) {
	                        overridePendingTransition(R.anim.translate_to_right,
	                                R.anim.translate_to_right_hide);
	                    }
	                    finish();

	                } else {
	                    int osVersion = Integer.valueOf(Build.VERSION.SDK);
	                    if (osVersion > 5) {
	                        overridePendingTransition(R.anim.translate_to_right,
	                                R.anim.translate_to_right_hide);
	                    }
	                    finish();
	                }
	            }
	        }
	    };

	    /**
	     * Returns saveToSDCard's result and sets saveFlag only on success. Each call takes a fresh
	     * timestamp name, so saves in different seconds produce separate files.
	     */
	    public boolean saveBitmap() {
	        fileName = getFileName();
	        Boolean flagchk = null;
	        flagchk = saveToSDCard(Common.CutWorks, fileName,
	                CommonVariable.AppBitmap);

	        if (true == flagchk) {
	            saveFlag = true;
	        }
	        return flagchk;
	    }

	    // 用当前时间给取得的图片命名
	    public static String getFileName() {
	        // The name is fourteen digits, from year down to second, so names sort by time. Two
	        // saves within the same second get the same name, and the later one overwrites the
	        // file.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	        Date curDate = new Date(System.currentTimeMillis());
	        String str = formatter.format(curDate);
	        return str;
	    }

	    public static boolean saveToSDCard(String localFilePath, String fileName,
	            Bitmap bitmap) {
	        boolean flag;
	        // 获取SDCard指定目录下
	        String sotrePath = Environment.getExternalStorageDirectory().toString();
	        sotrePath = sotrePath + "/" + localFilePath;
	        File file = new File(sotrePath);

	        if (!file.exists()) {
	            // The result of mkdirs is not checked. If the folder is still missing, opening the
	            // stream throws and the method returns false.
	            file.mkdirs();// 创建文件夹
	        }

	        try {
	            FileOutputStream fos;
	            // filePath is assigned before the stream opens, so it changes even when the write
	            // then fails.
	            filePath = file.getPath() + "/" + fileName + ".png";
	            fos = new FileOutputStream(filePath);
	            // PNG is lossless, so the quality value 100 has no effect.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	            fos.flush();
	            fos.close();
	            flag = true;
	        } catch (Exception e) {
	            e.printStackTrace();
	            flag = false;
	        }
	        return flag;
	    }

	    /*
	     * 判断是否有网络的函数
	     * @param context上下文
	     * @return 是否可用
	     */
	    public boolean isNetworkConnected(Context context) {
	        // Returns false for a null context or when there is no active network. Otherwise it
	        // returns whether the active network is available.
	        if (context != null) {
	            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo mNetworkInfo = mConnectivityManager
	                    .getActiveNetworkInfo();
	            if (mNetworkInfo != null) {
	                return mNetworkInfo.isAvailable();
	            }
	        }
	        return false;
	    }

	    // 保存图片到SD卡
	    private void saveSD(Bitmap bmp, boolean isshare) {
	        // Builds a path of the form hellopapercut/scrawlsave<stamp>.png, or with scrawlshare
	        // when isshare is true. Dashes and colons separate the time fields.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
	        Date curDate = new Date(System.currentTimeMillis());
	        String bmpname;

	        if (isshare) {
	            bmpname = "share";
	        } else {
	            bmpname = "save";
	        }

	        String str = formatter.format(curDate);
	        filePath = Environment.getExternalStorageDirectory().toString()
	                + "/hellopapercut" + "/scrawl" + bmpname + str + ".png";
	        try {
	            File file = new File(filePath);
	            // The folder is everything before the last separator, that is, the hellopapercut
	            // directory.
	            int end = filePath.lastIndexOf(File.separator);
	            String folderPath = filePath.substring(0, end);
	            File folder = new File(folderPath);

	            if (!folder.exists())// 没有该目录则创建
	            {
	                folder.mkdirs();
	            }

	            file.createNewFile();
	            BufferedOutputStream os = new BufferedOutputStream(
	                    new FileOutputStream(file));
	            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
	            os.close();

	            // Only a plain save shows the success tip. A share-bound save stays quiet, but a
	            // failure shows errorTips either way.
	            if (!isshare) {
	                Toast.makeText(getApplicationContext(),
	                        R.string.finishTips2, Toast.LENGTH_SHORT)
	                        .show();
	            }

	            issave = true;
	        } catch (Exception e) {
	            Toast.makeText(getApplicationContext(), R.string.errorTips,
	                    Toast.LENGTH_SHORT).show();
	            issave = false;
	        }

	    }

	    /**
	     * Confirms leaving without saving. Sure leaves exactly as back does after a save, while
	     * cancel only closes the dialog and stays on this screen.
	     */
	    protected void dialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.tipContent);
	        builder.setTitle(R.string.tip);
	        builder.setPositiveButton(R.string.sure,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();

	                        if (CommonVariable.ispreview == true) {
	                            CommonVariable.cutviewVar.finishback();
	                            CommonVariable.ispreview = false;

	                            int osVersion = Integer
	                                    .valueOf(Build.VERSION.SDK);
	                            if (osVersion > 5) {
	                                overridePendingTransition(
	                                        R.anim.translate_to_right,
	                                        R.anim.translate_to_right_hide);
	                            }
	                            finish();

	                        } else {
	                            int osVersion = Integer
	                                    .valueOf(Build.VERSION.SDK);
	                            if (osVersion > 5) {
	                                overridePendingTransition(
	                                        R.anim.translate_to_right,
	                                        R.anim.translate_to_right_hide);
	                            }
	                            finish();
	                        }
	                    }
	                });

	        builder.setNegativeButton(R.string.cancel,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.create().show();
	    }

	    boolean isMusicOn = true;

	    @Override
	    public void onResume() {
	        super.onResume();
	        MobclickAgent.onResume(this);
	        Common.isBehind = false;
	        // Defaults to true when the switch was never stored.
	        isMusicOn = getSharedPreferences(SHAREDPREFERENCES_MUSIC, MODE_PRIVATE)
	                .getBoolean("isMusicOn", true);
	        if (isMusicOn) {
	            if (Common.mMediaPlayer == null) {
	                // The player lives in Common and is shared. It is created only on the first
	                // resume with music on, and reused after that.
	                Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
	            }
	            // A player that is already prepared or playing rejects prepare with
	            // IllegalStateException. That exception is caught and printed, and playback
	            // continues below.
	            try {
	                Common.mMediaPlayer.prepare();
	            } catch (IllegalStateException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            // Starts playback only when the player is stopped, so resuming does not restart
	            // the track.
	            if (!Common.mMediaPlayer.isPlaying()) {
	                Common.mMediaPlayer.start();
	            }
	        }
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	        // onResume clears this flag again, and onStop reads it to decide whether to pause the
	        // music.
	        Common.isBehind = true;
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	        // Pauses only if isBehind is still set from onPause and no onResume has cleared it
	        // since.
	        if (Common.isBehind&&Common.mMediaPlayer!=null){
	        	Common.mMediaPlayer.pause();//暂停背景音乐
	        }
	    }

	    private View.OnTouchListener moveCanvas = new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {

	            // The mask strips the pointer-index bits, so the action is compared on its own.
	            switch (event.getAction() & MotionEvent.ACTION_MASK) {

	            case MotionEvent.ACTION_DOWN: {
	                xSpan = (int) event.getX(); // 触摸时的坐标
	                ySpan = (int) event.getY();
	            }

	                break;

	            case MotionEvent.ACTION_MOVE:

	            {
	                // If the finger moves from x=100 to x=130, mveX is 30, and scrollBy(-30, …)
	                // shifts the content 30 px right, following the finger.
	                mveX = (int) event.getX() - xSpan;
	                mveY = (int) event.getY() - ySpan;

	                // Updating the anchor makes each MOVE scroll only by the step since the
	                // previous event, not by the total since DOWN.
	                xSpan = (int) event.getX(); // 移动后更新当前坐标
	                ySpan = (int) event.getY();

	                finishLayout.scrollBy(-mveX, -mveY);

	            }
	                break;

	            }
	            // Returning true, even for DOWN, keeps the later MOVE events coming to this
	            // listener.
	            return true;
	        }
	    };
	}
