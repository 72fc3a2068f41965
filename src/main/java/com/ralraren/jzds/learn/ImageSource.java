/*
 * Builds, for a chosen category number, a fixed list of image names with a parallel list of
 * counts, and loads the entry names found in a matching assets folder. All the work happens in the
 * constructor, and callers then read the package-private fields directly. Index i of the name list
 * always pairs with index i of the count list.
 */
package com.ralraren.jzds.learn;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

class ImageSource {
    /**
     * Kept so the constructor can reach the asset manager through getResources().getAssets().
     */
    Context mContext;
    /**
     * Entry names returned by AssetManager.list for the type's folder, in the order list returns
     * them; it is null if the type is unsupported or the listing threw.
     */
    String[] buttonsMyChooseName;
    /**
     * Each name ends with an underscore and a number equal to the count at the same index; for
     * example, Spring_6 pairs with 6.
     */
    ArrayList<String> imageMyChooseName=new ArrayList<>();
    /**
     * Must keep the same length and order as imageMyChooseName, because adding a name without its
     * count would shift every later pairing by one.
     */
    ArrayList<Integer> imageMyChooseNum=new ArrayList<>();
    int tt;
    /**
     * Only type values 1 to 5 fill the lists; any other value leaves both lists empty and
     * buttonsMyChooseName null.
     */
    public ImageSource(Context ctx,int type) {
        mContext=ctx;
        if(type==1){
            imageMyChooseName.add("Spring_6");
            imageMyChooseName.add("Yang_11");
            imageMyChooseName.add("Fu_7");
            imageMyChooseName.add("Denglong_9");
            imageMyChooseName.add("Face_9");
            // Counts are added in the same order as the names above, so for type 1 index 3 gives
            // Denglong_9 with the count 9.
            imageMyChooseNum.add(6);
            imageMyChooseNum.add(11);
            imageMyChooseNum.add(7);
            imageMyChooseNum.add(9);
            imageMyChooseNum.add(9);
            try {
                // The folder name is "learn_buttons" followed by type; if listing fails, the
                // exception is printed and buttonsMyChooseName stays null.
                buttonsMyChooseName = mContext.getResources().getAssets().list("learn_buttons1");
            } catch (IOException e) {
                // After this catch, construction still finishes with the names and counts already
                // filled while buttonsMyChooseName is null, so the two sources need not both be
                // present.
                e.printStackTrace();
            }
        }
        else if(type==2){
            imageMyChooseName.add("Mouse_8");
            imageMyChooseName.add("Niu_8");
            imageMyChooseName.add("Tiger_14");
            imageMyChooseName.add("Rabbit_12");
            imageMyChooseName.add("Long_8");
            imageMyChooseName.add("She_8");
            imageMyChooseName.add("Horse_7");
            imageMyChooseName.add("Goat_8");
            imageMyChooseName.add("Monkey_14");
            imageMyChooseName.add("Chicken_10");
            imageMyChooseName.add("Dog_14");
            imageMyChooseName.add("Pig_16");
            // Twelve names and twelve counts are added for this type; for example, index 2 pairs
            // Tiger_14 with 14 and index 11 pairs Pig_16 with 16.
            imageMyChooseNum.add(8);
            imageMyChooseNum.add(8);
            imageMyChooseNum.add(14);
            imageMyChooseNum.add(12);
            imageMyChooseNum.add(8);
            imageMyChooseNum.add(8);
            imageMyChooseNum.add(7);
            imageMyChooseNum.add(8);
            imageMyChooseNum.add(14);
            imageMyChooseNum.add(10);
            imageMyChooseNum.add(14);
            imageMyChooseNum.add(16);
            try {
                buttonsMyChooseName = mContext.getResources().getAssets().list("learn_buttons2");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if(type==3){
            imageMyChooseName.add("TuanHua1_12");
            imageMyChooseName.add("TuanHua2_13");
            imageMyChooseName.add("TuanHua3_17");
            imageMyChooseName.add("XueHua_14");
            // This type has four entries; XueHua_14 sits at index 3 and pairs with the count 14
            // added last.
            imageMyChooseNum.add(12);
            imageMyChooseNum.add(13);
            imageMyChooseNum.add(17);
            imageMyChooseNum.add(14);
            try {
                buttonsMyChooseName = mContext.getResources().getAssets().list("learn_buttons3");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if(type==4){
            imageMyChooseName.add("Butterfly_19");
            imageMyChooseName.add("Deer_10");
            imageMyChooseName.add("Dolphin_10");
            imageMyChooseName.add("Frog_13");
            imageMyChooseName.add("Panda_13");
            imageMyChooseName.add("XiQue_14");
            imageMyChooseNum.add(19);
            imageMyChooseNum.add(10);
            imageMyChooseNum.add(10);
            imageMyChooseNum.add(13);
            imageMyChooseNum.add(13);
            imageMyChooseNum.add(14);
            try {
                buttonsMyChooseName = mContext.getResources().getAssets().list("learn_buttons4");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else if(type==5){
            imageMyChooseName.add("DoubleXi1_11");
            imageMyChooseName.add("DoubleXi2_12");
            imageMyChooseName.add("DoubleXi3_11");
            imageMyChooseName.add("YuanYang_11");
            imageMyChooseName.add("Yuan_7");
            // Two names here share the count 11 with a third, so a count alone does not identify
            // an image; lookups must go through the shared index.
            imageMyChooseNum.add(11);
            imageMyChooseNum.add(12);
            imageMyChooseNum.add(11);
            imageMyChooseNum.add(11);
            imageMyChooseNum.add(7);
            try {
                buttonsMyChooseName = mContext.getResources().getAssets().list("learn_buttons5");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
