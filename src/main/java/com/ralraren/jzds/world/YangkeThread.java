/*
 * Runs off the UI thread to turn activity.imageBmp into a paper-cut style image. The steps are
 * grayscale, inverse, gaussian blur, a colour dodge of the blur over the grayscale, toPapercut,
 * two passes of toPengzhang, two of toFushi, and then a frame. Progress goes to the page's handler
 * as status texts and as empty messages whose what is a percentage from 1 to 100, paced by 10 ms
 * sleeps rather than by the work. The result is kept in Common.finalImg, saved under Common.CutTmp
 * and posted with PROCESS_SUCCESS.
 */
package com.ralraren.jzds.world;

import android.graphics.Bitmap;

import com.example.common.Common;
import com.ralraren.jzds.R;

public class YangkeThread extends Thread {

    WorldProcessPage activity;
    /**
     * Loop counter shared by every progress loop; each loop resets it to its own start.
     */
    int percentage = 1;

    private static final int PROCESS_SUCCESS = 0;         //处理图片完成
    private static final int PROCESS_ING = 1;             //处理图片中
    private static final int PROCESS_TIPS = 2;             //提示信息

    public YangkeThread(WorldProcessPage activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Runs once, ahead of every filter in this pass.
        ProcessFactory.IniGauss_2(5);

        activity.myHandler.obtainMessage(PROCESS_ING, activity.getString(R.string.Tips_1)).sendToTarget();
        activity.myHandler.obtainMessage(PROCESS_TIPS, activity.getString(R.string.Tips_22)).sendToTarget();
        // Each progress step sends its percentage as the message what and then sleeps 10 ms, so
        // the ten steps here add about 100 ms.
        for (percentage = 1; percentage <= 10; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //3.5 灰度化1
        Bitmap bmpGrayscale = ProcessFactory.toGray2(activity.imageBmp);


        activity.myHandler.obtainMessage(PROCESS_ING, activity.getString(R.string.Tips_1)).sendToTarget();
        activity.myHandler.obtainMessage(PROCESS_TIPS, activity.getString(R.string.Tips_22)).sendToTarget();
        for (percentage = 11; percentage <= 30; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        //4.取反
        Bitmap bmpGauss = ProcessFactory.toInverse(bmpGrayscale);

        //4.1 背景虚化1
        activity.myHandler.obtainMessage(PROCESS_ING, activity.getString(R.string.Tips_2)).sendToTarget();
        activity.myHandler.obtainMessage(PROCESS_TIPS, activity.getString(R.string.Tips_22)).sendToTarget();
        for (percentage = 31; percentage <= 40; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // toGauss works on the inverted copy, and bmpGrayscale is kept because the colour dodge
        // below needs both.
        bmpGauss = ProcessFactory.toGauss(bmpGauss);

        for (percentage = 41; percentage <= 60; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //5.剪纸1
        Bitmap bmpPapercut = ProcessFactory.toColorDodge(bmpGauss, bmpGrayscale);

        for (percentage = 61; percentage <= 70; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The colour dodge was the last step to read the grayscale and blurred bitmaps, so they
        // are recycled before the later steps. The null and isRecycled checks keep either one from
        // being recycled twice.
        if (bmpGrayscale != null && !bmpGrayscale.isRecycled())
            bmpGrayscale.recycle();
        bmpGrayscale = null;
        if (bmpGauss != null && !bmpGauss.isRecycled())
            bmpGauss.recycle();
        bmpGauss = null;
        System.gc();

        bmpPapercut = ProcessFactory.toPapercut(bmpPapercut);

        for (percentage = 71; percentage <= 80; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //膨胀
        for (int i = 0; i < 2; i++)
            bmpPapercut = ProcessFactory.toPengzhang(bmpPapercut);

        activity.myHandler.obtainMessage(PROCESS_ING, activity.getString(R.string.Tips_3)).sendToTarget();
        activity.myHandler.obtainMessage(PROCESS_TIPS, activity.getString(R.string.Tips_33)).sendToTarget();
        for (percentage = 81; percentage <= 90; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //腐蚀
        for (int i = 0; i < 2; i++)
            bmpPapercut = ProcessFactory.toFushi(bmpPapercut);

        // The frame is added last, after both morphology passes.
        Bitmap bmpFramed = ProcessFactory.toFramed(bmpPapercut);

        // Common.finalImg is static, so it outlives this thread, and it is also the payload of the
        // success message.
        Common.finalImg = Bitmap.createBitmap(bmpFramed);
        ImageUtil.saveToSDCard(Common.CutTmp, "finalImgTmp", Common.finalImg);

        // Both working bitmaps are recycled once finalImg has been built and saved from them.
        if (bmpPapercut != null && !bmpPapercut.isRecycled())
            bmpPapercut.recycle();
        bmpPapercut = null;
        if (bmpFramed != null && !bmpFramed.isRecycled())
            bmpFramed.recycle();
        bmpFramed = null;
        System.gc();

        for (percentage = 91; percentage <= 100; percentage++) {
            activity.myHandler.sendEmptyMessage(percentage);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Sent after the 100 percent step, so the page sees full progress before the result.
        activity.myHandler.obtainMessage(PROCESS_SUCCESS, Common.finalImg).sendToTarget();
    }
}
