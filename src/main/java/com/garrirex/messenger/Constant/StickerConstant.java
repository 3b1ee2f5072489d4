/*
 * Ties integer sticker-set ids to Android drawable resources and defines ints for image types and
 * emoji categories. The eight STICKER_ ids run from 100 for fox to 107 for cat. StickerDrawableIds
 * declares one twelve-entry array of R.drawable ids per set in that same order, so an index from 0
 * to 11 picks one drawable within a set. The IMAGE_TYPE_ values separate stickers from emoji,
 * whose category ids reuse the numbers 104 to 107.
 */
package com.garrirex.messenger.Constant;

import com.garrirex.messenger.R;

public class StickerConstant {
    /**
     * Ids are consecutive from 100, so subtracting 100 gives the set's position in declaration
     * order. For example, STICKER_TIGER 105 gives 5, which is the sixth array, TIGER.
     */
    public static final int STICKER_FOX = 100;
    public static final int STICKER_PANDA = 101;
    public static final int STICKER_PENGUIN = 102;
    public static final int STICKER_ELEPHANT = 103;
    public static final int STICKER_MON = 104;
    public static final int STICKER_TIGER = 105;
    public static final int STICKER_DOG = 106;
    public static final int STICKER_CAT = 107;

    /**
     * Arrays are declared fox, panda, penguin, elephant, monkey, tiger, dog, cat, in step with
     * STICKER_FOX through STICKER_CAT. The class has no lookup from id to array, so any code
     * holding an id must pick the array itself; for example, STICKER_DOG 106 goes with DOG.
     */
    public static class StickerDrawableIds {
        /**
         * final fixes only the array reference, so its twelve elements can still be reassigned,
         * and that would change the drawable every reader gets. Index 0 is fox0 and index 11 is
         * fox11. The trailing comma is allowed in a Java array initializer and adds no element.
         */
        public static final int[] Fox = {
                R.drawable.fox0,
                R.drawable.fox1,
                R.drawable.fox2,
                R.drawable.fox3,
                R.drawable.fox4,
                R.drawable.fox5,
                R.drawable.fox6,
                R.drawable.fox7,
                R.drawable.fox8,
                R.drawable.fox9,
                R.drawable.fox10,
                R.drawable.fox11,
        };
        /**
         * Has the same twelve-entry shape as Fox, ordered panda0 to panda11, so an index valid for
         * one set is valid for every set.
         */
        public static final int[] Panda = {
                R.drawable.panda0,
                R.drawable.panda1,
                R.drawable.panda2,
                R.drawable.panda3,
                R.drawable.panda4,
                R.drawable.panda5,
                R.drawable.panda6,
                R.drawable.panda7,
                R.drawable.panda8,
                R.drawable.panda9,
                R.drawable.panda10,
                R.drawable.panda11,
        };

        public static final int[] Penguin = {
                R.drawable.penguin0,
                R.drawable.penguin1,
                R.drawable.penguin2,
                R.drawable.penguin3,
                R.drawable.penguin4,
                R.drawable.penguin5,
                R.drawable.penguin6,
                R.drawable.penguin7,
                R.drawable.penguin8,
                R.drawable.penguin9,
                R.drawable.penguin10,
                R.drawable.penguin11,
        };
        public static final int[] Elephant = {
                R.drawable.elephant0,
                R.drawable.elephant1,
                R.drawable.elephant2,
                R.drawable.elephant3,
                R.drawable.elephant4,
                R.drawable.elephant5,
                R.drawable.elephant6,
                R.drawable.elephant7,
                R.drawable.elephant8,
                R.drawable.elephant9,
                R.drawable.elephant10,
                R.drawable.elephant11,
        };
        public static final int[] Monkey = {
                R.drawable.monkey0,
                R.drawable.monkey1,
                R.drawable.monkey2,
                R.drawable.monkey3,
                R.drawable.monkey4,
                R.drawable.monkey5,
                R.drawable.monkey6,
                R.drawable.monkey7,
                R.drawable.monkey8,
                R.drawable.monkey9,
                R.drawable.monkey10,
                R.drawable.monkey11,
        };
        /**
         * TIGER, DOG and CAT use upper-case names, while the first five arrays use mixed case, and
         * each must be referenced exactly as declared.
         */
        public static final int[] TIGER = {
                R.drawable.tiger0,
                R.drawable.tiger1,
                R.drawable.tiger2,
                R.drawable.tiger3,
                R.drawable.tiger4,
                R.drawable.tiger5,
                R.drawable.tiger6,
                R.drawable.tiger7,
                R.drawable.tiger8,
                R.drawable.tiger9,
                R.drawable.tiger10,
                R.drawable.tiger11,
        };
        public static final int[] DOG = {
                R.drawable.dog0,
                R.drawable.dog1,
                R.drawable.dog2,
                R.drawable.dog3,
                R.drawable.dog4,
                R.drawable.dog5,
                R.drawable.dog6,
                R.drawable.dog7,
                R.drawable.dog8,
                R.drawable.dog9,
                R.drawable.dog10,
                R.drawable.dog11,
        };
        public static final int[] CAT = {
                R.drawable.cat0,
                R.drawable.cat1,
                R.drawable.cat2,
                R.drawable.cat3,
                R.drawable.cat4,
                R.drawable.cat5,
                R.drawable.cat6,
                R.drawable.cat7,
                R.drawable.cat8,
                R.drawable.cat9,
                R.drawable.cat10,
                R.drawable.cat11,
        };
    }

    /**
     * Image type
     */
    public static final int IMAGE_TYPE_STICKER = 1000;
    /**
     * The sticker and emoji type codes are 1000 and 1001, outside the 100 to 107 range of set and
     * category ids, so a type value never equals one of those.
     */
    public static final int IMAGE_TYPE_EMOJI = 1001;

    /**
     * Emoji type
     */
    public static final int EMOJI_FACE = 104;
    /**
     * Emoji categories run 104 to 107 and repeat the values of STICKER_MON through STICKER_CAT.
     * For example, 105 is both EMOJI_GESTURE and STICKER_TIGER, so the image type is needed
     * alongside the id to tell which is meant.
     */
    public static final int EMOJI_GESTURE = 105;
    public static final int EMOJI_PEOPLE_GESTURE = 106;
    public static final int EMOJI_SYMBOL = 107;
}
