/*
 * Builds a single lookup table that maps bracketed emoji tokens such as "[e_1f60a]" to drawable
 * resource ids, and four ordered lists of drawable ids grouped by category. getInstance creates
 * the single instance lazily. Its constructor runs initEmoji, which creates the map and then calls
 * the five put methods in turn. Each of the four category methods appends to its own list and
 * writes the matching keys into the shared map; the system step writes keys only. Callers resolve
 * a token with getEmojiImageId, which yields -1 for unknown tokens, and read the lists through the
 * four getters. The map and lists are filled only during construction and are then handed out as
 * shared mutable state.
 */
package com.garrirex.messenger.Constant;

import com.garrirex.messenger.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The only constructor is private, so every caller must go through getInstance, and all callers
 * share one map and one set of lists.
 */
public class EmojiConstant {

    /**
     * The lazily created single instance. It stays null until the first getInstance call and is
     * read and written only inside that synchronized method.
     */
    private static EmojiConstant emojiConstant = null;
    /**
     * Tag string equal to the simple class name, "EmojiConstant". It is public so other classes
     * can use it as a log tag.
     */
    public static final String TAG = EmojiConstant.class.getSimpleName();

    /**
     * Drawable ids for the face category, in display order. putEmojiFace fills it and
     * getEmojiFaceList hands it out directly, so the order of the add calls there is the order
     * callers see.
     */
    private ArrayList<Integer> emojiFaceList = new ArrayList<>();
    /**
     * Gesture ids. Each base name is added as two suffixed variants, one right after the other.
     */
    private ArrayList<Integer> emojiGestureList = new ArrayList<>();
    /**
     * People-gesture ids. Each base name has four suffix groups, and each group is added first in
     * its _2642 form and then without it.
     */
    private ArrayList<Integer> emojiPeopleGestureList = new ArrayList<>();
    /**
     * Symbol ids, kept in the order putEmojiSymbol adds them, not sorted by name.
     */
    private ArrayList<Integer> emojiSymbolList = new ArrayList<>();


    /**
     * Token for the phone drawable, spelled exactly as the first key that putEmojiSystem stores,
     * so getEmojiImageId(phoneIcon) returns R.drawable.e_1f4de. Changing either spelling alone
     * makes that lookup return -1.
     */
    public static final String phoneIcon = "[e_1f4de]";
    /**
     * White variant of the phone token, paired in the same way with the second key in
     * putEmojiSystem.
     */
    public static final String phoneIconWhite = "[e_1f4de_white]";

    /**
     * Token-to-drawable map. Unlike the lists it has no initializer, so it is null until initEmoji
     * creates it, and every put method relies on that happening first.
     */
    private HashMap<String, Integer> emojiMap;

    /**
     * Construction happens only inside getInstance, and all tables are full by the time the
     * constructor returns.
     */
    private EmojiConstant() {
        // Field initializers have already run at this point, so the four lists exist and initEmoji
        // fills them in a single pass.
        initEmoji();
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two instances with separate maps. After the first call, every later call returns the same
     * object, and each call still takes the class lock.
     */
    public static synchronized EmojiConstant getInstance() {
        // Runs only on the first call. Construction fills the map and every list before the
        // reference is stored and returned.
        if (emojiConstant == null) {
            emojiConstant = new EmojiConstant();
        }
        return emojiConstant;
    }

    /**
     * Creates the map if it is absent, then runs the five fill steps. None of the put methods
     * clears anything first, so running initEmoji twice would append every id to each list again,
     * while the map puts would only overwrite entries with equal values.
     */
    private void initEmoji() {
        // This must happen before putEmojiFace, because its first emojiMap.put would throw
        // NullPointerException on a null map.
        if (emojiMap == null) {
            emojiMap = new HashMap<>();
        }
        if (emojiFaceList == null) {
            emojiFaceList = new ArrayList<>();
        }
        if (emojiGestureList == null) {
            emojiGestureList = new ArrayList<>();
        }
        if (emojiPeopleGestureList == null) {
            emojiPeopleGestureList = new ArrayList<>();
        }
        if (emojiSymbolList == null) {
            emojiSymbolList = new ArrayList<>();
        }
        // Call order does not affect list contents, since each step fills its own list. For the
        // map, if two steps ever put the same key, the later step wins because HashMap.put
        // replaces the earlier value.
        putEmojiFace();
        putEmojiGesture();
        putEmojiPeopleGesture();
        putEmojiSymbol();
        // Adds map entries only, not list entries. The phone tokens therefore resolve through
        // getEmojiImageId but never appear in any category list.
        putEmojiSystem();
    }

    /**
     * Maps a whole token, brackets included, to its drawable id. For example, "[e_1f60a]" gives
     * R.drawable.e_1f60a, while "e_1f60a" without brackets gives -1, because HashMap matches keys
     * with String.equals. A different letter case or an extra space also gives -1, and so does a
     * null argument, since HashMap.get accepts null and finds nothing.
     */
    public int getEmojiImageId(String emoji) {
        // Looks the key up twice: once to test for null and once to get the value. The test is
        // required because unboxing a null Integer into the int return type would throw
        // NullPointerException. Callers must check for -1 before using the result as a resource
        // id.
        return (emojiMap.get(emoji) != null) ? emojiMap.get(emoji) : -1;
    }

    /**
     * Fills the face list and registers each face under its bracketed token. The two blocks below
     * must stay in step. An id added to the list but not to the map can be read from the list, but
     * its token resolves to -1. A map-only entry resolves but never appears in the list.
     */
    private void putEmojiFace() {
        //add emoji face grid
        emojiFaceList.add(R.drawable.e_1f60a);
        // The list order is the insertion sequence, not numeric order of the names. For example,
        // e_1f60a comes before e_1f600, and getEmojiFaceList returns exactly this sequence.
        emojiFaceList.add(R.drawable.e_1f60b);
        emojiFaceList.add(R.drawable.e_1f60c);
        emojiFaceList.add(R.drawable.e_1f60d);
        emojiFaceList.add(R.drawable.e_1f60e);
        emojiFaceList.add(R.drawable.e_1f60f);
        emojiFaceList.add(R.drawable.e_1f61a);
        emojiFaceList.add(R.drawable.e_1f61b);
        emojiFaceList.add(R.drawable.e_1f61c);
        emojiFaceList.add(R.drawable.e_1f61d);
        emojiFaceList.add(R.drawable.e_1f61e);
        emojiFaceList.add(R.drawable.e_1f61f);
        emojiFaceList.add(R.drawable.e_1f62a);
        emojiFaceList.add(R.drawable.e_1f62b);
        emojiFaceList.add(R.drawable.e_1f62c);
        emojiFaceList.add(R.drawable.e_1f62d);
        emojiFaceList.add(R.drawable.e_1f62f);
        emojiFaceList.add(R.drawable.e_1f64a);
        emojiFaceList.add(R.drawable.e_1f92a);
        emojiFaceList.add(R.drawable.e_1f92b);
        emojiFaceList.add(R.drawable.e_1f92d);
        emojiFaceList.add(R.drawable.e_1f92e);
        emojiFaceList.add(R.drawable.e_1f92f);
        emojiFaceList.add(R.drawable.e_1f600);
        emojiFaceList.add(R.drawable.e_1f601);
        emojiFaceList.add(R.drawable.e_1f602);
        emojiFaceList.add(R.drawable.e_1f604);
        emojiFaceList.add(R.drawable.e_1f605);
        emojiFaceList.add(R.drawable.e_1f606);
        emojiFaceList.add(R.drawable.e_1f607);
        emojiFaceList.add(R.drawable.e_1f608);
        emojiFaceList.add(R.drawable.e_1f609);
        emojiFaceList.add(R.drawable.e_1f610);
        emojiFaceList.add(R.drawable.e_1f611);
        emojiFaceList.add(R.drawable.e_1f612);
        emojiFaceList.add(R.drawable.e_1f613);
        emojiFaceList.add(R.drawable.e_1f614);
        emojiFaceList.add(R.drawable.e_1f615);
        emojiFaceList.add(R.drawable.e_1f616);
        emojiFaceList.add(R.drawable.e_1f618);
        emojiFaceList.add(R.drawable.e_1f619);
        emojiFaceList.add(R.drawable.e_1f621);
        emojiFaceList.add(R.drawable.e_1f622);
        emojiFaceList.add(R.drawable.e_1f623);
        emojiFaceList.add(R.drawable.e_1f624);
        emojiFaceList.add(R.drawable.e_1f625);
        emojiFaceList.add(R.drawable.e_1f626);
        emojiFaceList.add(R.drawable.e_1f627);
        emojiFaceList.add(R.drawable.e_1f628);
        emojiFaceList.add(R.drawable.e_1f629);
        emojiFaceList.add(R.drawable.e_1f630);
        emojiFaceList.add(R.drawable.e_1f631);
        emojiFaceList.add(R.drawable.e_1f632);
        emojiFaceList.add(R.drawable.e_1f633);
        emojiFaceList.add(R.drawable.e_1f634);
        emojiFaceList.add(R.drawable.e_1f635);
        emojiFaceList.add(R.drawable.e_1f636);
        emojiFaceList.add(R.drawable.e_1f637);
        emojiFaceList.add(R.drawable.e_1f641);
        emojiFaceList.add(R.drawable.e_1f642);
        emojiFaceList.add(R.drawable.e_1f644);
        emojiFaceList.add(R.drawable.e_1f648);
        emojiFaceList.add(R.drawable.e_1f649);
        emojiFaceList.add(R.drawable.e_1f910);
        emojiFaceList.add(R.drawable.e_1f911);
        emojiFaceList.add(R.drawable.e_1f912);
        emojiFaceList.add(R.drawable.e_1f913);
        emojiFaceList.add(R.drawable.e_1f914);
        emojiFaceList.add(R.drawable.e_1f915);
        emojiFaceList.add(R.drawable.e_1f917);
        emojiFaceList.add(R.drawable.e_1f920);
        emojiFaceList.add(R.drawable.e_1f923);
        emojiFaceList.add(R.drawable.e_1f924);
        emojiFaceList.add(R.drawable.e_1f925);
        emojiFaceList.add(R.drawable.e_1f927);
        emojiFaceList.add(R.drawable.e_1f928);
        emojiFaceList.add(R.drawable.e_1f929);
        // The last face entry has a shorter name than the others. Its key below follows the same
        // rule of wrapping the drawable name in "[" and "]".
        emojiFaceList.add(R.drawable.e_2639);

        //key
        emojiMap.put("[e_1f60a]", R.drawable.e_1f60a);
        // Each key is the drawable's resource name inside square brackets; for example, resource
        // e_1f60b is stored as "[e_1f60b]". Adding a new face needs both a list add above and a
        // put here with this spelling.
        emojiMap.put("[e_1f60b]", R.drawable.e_1f60b);
        emojiMap.put("[e_1f60c]", R.drawable.e_1f60c);
        emojiMap.put("[e_1f60d]", R.drawable.e_1f60d);
        emojiMap.put("[e_1f60e]", R.drawable.e_1f60e);
        emojiMap.put("[e_1f60f]", R.drawable.e_1f60f);
        emojiMap.put("[e_1f61a]", R.drawable.e_1f61a);
        emojiMap.put("[e_1f61b]", R.drawable.e_1f61b);
        emojiMap.put("[e_1f61c]", R.drawable.e_1f61c);
        emojiMap.put("[e_1f61d]", R.drawable.e_1f61d);
        emojiMap.put("[e_1f61e]", R.drawable.e_1f61e);
        emojiMap.put("[e_1f61f]", R.drawable.e_1f61f);
        emojiMap.put("[e_1f62a]", R.drawable.e_1f62a);
        emojiMap.put("[e_1f62b]", R.drawable.e_1f62b);
        emojiMap.put("[e_1f62c]", R.drawable.e_1f62c);
        emojiMap.put("[e_1f62d]", R.drawable.e_1f62d);
        emojiMap.put("[e_1f62f]", R.drawable.e_1f62f);
        emojiMap.put("[e_1f64a]", R.drawable.e_1f64a);
        emojiMap.put("[e_1f92a]", R.drawable.e_1f92a);
        emojiMap.put("[e_1f92b]", R.drawable.e_1f92b);
        emojiMap.put("[e_1f92d]", R.drawable.e_1f92d);
        emojiMap.put("[e_1f92e]", R.drawable.e_1f92e);
        emojiMap.put("[e_1f92f]", R.drawable.e_1f92f);
        emojiMap.put("[e_1f600]", R.drawable.e_1f600);
        emojiMap.put("[e_1f601]", R.drawable.e_1f601);
        emojiMap.put("[e_1f602]", R.drawable.e_1f602);
        emojiMap.put("[e_1f604]", R.drawable.e_1f604);
        emojiMap.put("[e_1f605]", R.drawable.e_1f605);
        emojiMap.put("[e_1f606]", R.drawable.e_1f606);
        emojiMap.put("[e_1f607]", R.drawable.e_1f607);
        emojiMap.put("[e_1f608]", R.drawable.e_1f608);
        emojiMap.put("[e_1f609]", R.drawable.e_1f609);
        emojiMap.put("[e_1f610]", R.drawable.e_1f610);
        emojiMap.put("[e_1f611]", R.drawable.e_1f611);
        emojiMap.put("[e_1f612]", R.drawable.e_1f612);
        emojiMap.put("[e_1f613]", R.drawable.e_1f613);
        emojiMap.put("[e_1f614]", R.drawable.e_1f614);
        emojiMap.put("[e_1f615]", R.drawable.e_1f615);
        emojiMap.put("[e_1f616]", R.drawable.e_1f616);
        emojiMap.put("[e_1f618]", R.drawable.e_1f618);
        emojiMap.put("[e_1f619]", R.drawable.e_1f619);
        emojiMap.put("[e_1f621]", R.drawable.e_1f621);
        emojiMap.put("[e_1f622]", R.drawable.e_1f622);
        emojiMap.put("[e_1f623]", R.drawable.e_1f623);
        emojiMap.put("[e_1f624]", R.drawable.e_1f624);
        emojiMap.put("[e_1f625]", R.drawable.e_1f625);
        emojiMap.put("[e_1f626]", R.drawable.e_1f626);
        emojiMap.put("[e_1f627]", R.drawable.e_1f627);
        emojiMap.put("[e_1f628]", R.drawable.e_1f628);
        emojiMap.put("[e_1f629]", R.drawable.e_1f629);
        emojiMap.put("[e_1f630]", R.drawable.e_1f630);
        emojiMap.put("[e_1f631]", R.drawable.e_1f631);
        emojiMap.put("[e_1f632]", R.drawable.e_1f632);
        emojiMap.put("[e_1f633]", R.drawable.e_1f633);
        emojiMap.put("[e_1f634]", R.drawable.e_1f634);
        emojiMap.put("[e_1f635]", R.drawable.e_1f635);
        emojiMap.put("[e_1f636]", R.drawable.e_1f636);
        emojiMap.put("[e_1f637]", R.drawable.e_1f637);
        emojiMap.put("[e_1f641]", R.drawable.e_1f641);
        emojiMap.put("[e_1f642]", R.drawable.e_1f642);
        emojiMap.put("[e_1f644]", R.drawable.e_1f644);
        emojiMap.put("[e_1f648]", R.drawable.e_1f648);
        emojiMap.put("[e_1f649]", R.drawable.e_1f649);
        emojiMap.put("[e_1f910]", R.drawable.e_1f910);
        emojiMap.put("[e_1f911]", R.drawable.e_1f911);
        emojiMap.put("[e_1f912]", R.drawable.e_1f912);
        emojiMap.put("[e_1f913]", R.drawable.e_1f913);
        emojiMap.put("[e_1f914]", R.drawable.e_1f914);
        emojiMap.put("[e_1f915]", R.drawable.e_1f915);
        emojiMap.put("[e_1f917]", R.drawable.e_1f917);
        emojiMap.put("[e_1f920]", R.drawable.e_1f920);
        emojiMap.put("[e_1f923]", R.drawable.e_1f923);
        emojiMap.put("[e_1f924]", R.drawable.e_1f924);
        emojiMap.put("[e_1f925]", R.drawable.e_1f925);
        emojiMap.put("[e_1f927]", R.drawable.e_1f927);
        emojiMap.put("[e_1f928]", R.drawable.e_1f928);
        emojiMap.put("[e_1f929]", R.drawable.e_1f929);
        // Last map entry of the face group, matching the last list entry above.
        emojiMap.put("[e_2639]", R.drawable.e_2639);
    }

    /**
     * Fills the gesture list and its keys using the same list-plus-key pattern as putEmojiFace,
     * writing into the shared emojiMap.
     */
    private void putEmojiGesture() {
        //add emoji gesture
        emojiGestureList.add(R.drawable.e_1f4aa_1f3fc);
        // Ids come in consecutive pairs that share a base name and differ only in the final
        // suffix. List positions 0 and 1 hold the two variants of the first base, positions 2 and
        // 3 the next base, and so on.
        emojiGestureList.add(R.drawable.e_1f4aa_1f3fe);
        emojiGestureList.add(R.drawable.e_1f44a_1f3fc);
        emojiGestureList.add(R.drawable.e_1f44a_1f3fe);
        emojiGestureList.add(R.drawable.e_1f44b_1f3fc);
        emojiGestureList.add(R.drawable.e_1f44b_1f3fe);
        emojiGestureList.add(R.drawable.e_1f44c_1f3fc);
        emojiGestureList.add(R.drawable.e_1f44c_1f3fe);
        emojiGestureList.add(R.drawable.e_1f44d_1f3fc);
        emojiGestureList.add(R.drawable.e_1f44d_1f3fe);
        emojiGestureList.add(R.drawable.e_1f44e_1f3fc);
        emojiGestureList.add(R.drawable.e_1f44e_1f3fe);
        emojiGestureList.add(R.drawable.e_1f44f_1f3fc);
        emojiGestureList.add(R.drawable.e_1f44f_1f3fe);
        emojiGestureList.add(R.drawable.e_1f64c_1f3fc);
        emojiGestureList.add(R.drawable.e_1f64c_1f3fe);
        emojiGestureList.add(R.drawable.e_1f64f_1f3fc);
        emojiGestureList.add(R.drawable.e_1f64f_1f3fe);
        emojiGestureList.add(R.drawable.e_1f446_1f3fc);
        emojiGestureList.add(R.drawable.e_1f446_1f3fe);
        emojiGestureList.add(R.drawable.e_1f447_1f3fc);
        emojiGestureList.add(R.drawable.e_1f447_1f3fe);
        emojiGestureList.add(R.drawable.e_1f448_1f3fc);
        emojiGestureList.add(R.drawable.e_1f448_1f3fe);
        emojiGestureList.add(R.drawable.e_1f449_1f3fc);
        emojiGestureList.add(R.drawable.e_1f449_1f3fe);
        emojiGestureList.add(R.drawable.e_1f450_1f3fc);
        emojiGestureList.add(R.drawable.e_1f450_1f3fe);
        emojiGestureList.add(R.drawable.e_1f590_1f3fc);
        emojiGestureList.add(R.drawable.e_1f590_1f3fe);
        emojiGestureList.add(R.drawable.e_1f596_1f3fc);
        emojiGestureList.add(R.drawable.e_1f596_1f3fe);
        emojiGestureList.add(R.drawable.e_1f918_1f3fc);
        emojiGestureList.add(R.drawable.e_1f918_1f3fe);
        emojiGestureList.add(R.drawable.e_1f919_1f3fc);
        emojiGestureList.add(R.drawable.e_1f919_1f3fe);
        emojiGestureList.add(R.drawable.e_1f932_1f3fc);
        emojiGestureList.add(R.drawable.e_1f932_1f3fe);
        emojiGestureList.add(R.drawable.e_270a_1f3fc);
        emojiGestureList.add(R.drawable.e_270a_1f3fe);
        emojiGestureList.add(R.drawable.e_270b_1f3fc);
        emojiGestureList.add(R.drawable.e_270b_1f3fe);
        emojiGestureList.add(R.drawable.e_270c_1f3fc);
        // Closing entry of the gesture list. Its key is the last put in this method.
        emojiGestureList.add(R.drawable.e_270c_1f3fe);

        //key

        emojiMap.put("[e_1f4aa_1f3fc]", R.drawable.e_1f4aa_1f3fc);
        // Keys keep the full underscore-joined name, suffix included, for example
        // "[e_1f4aa_1f3fe]". No entry is stored under the base name alone, so
        // getEmojiImageId("[e_1f4aa]") returns -1.
        emojiMap.put("[e_1f4aa_1f3fe]", R.drawable.e_1f4aa_1f3fe);
        emojiMap.put("[e_1f44a_1f3fc]", R.drawable.e_1f44a_1f3fc);
        emojiMap.put("[e_1f44a_1f3fe]", R.drawable.e_1f44a_1f3fe);
        emojiMap.put("[e_1f44b_1f3fc]", R.drawable.e_1f44b_1f3fc);
        emojiMap.put("[e_1f44b_1f3fe]", R.drawable.e_1f44b_1f3fe);
        emojiMap.put("[e_1f44c_1f3fc]", R.drawable.e_1f44c_1f3fc);
        emojiMap.put("[e_1f44c_1f3fe]", R.drawable.e_1f44c_1f3fe);
        emojiMap.put("[e_1f44d_1f3fc]", R.drawable.e_1f44d_1f3fc);
        emojiMap.put("[e_1f44d_1f3fe]", R.drawable.e_1f44d_1f3fe);
        emojiMap.put("[e_1f44e_1f3fc]", R.drawable.e_1f44e_1f3fc);
        emojiMap.put("[e_1f44e_1f3fe]", R.drawable.e_1f44e_1f3fe);
        emojiMap.put("[e_1f44f_1f3fc]", R.drawable.e_1f44f_1f3fc);
        emojiMap.put("[e_1f44f_1f3fe]", R.drawable.e_1f44f_1f3fe);
        emojiMap.put("[e_1f64c_1f3fc]", R.drawable.e_1f64c_1f3fc);
        emojiMap.put("[e_1f64c_1f3fe]", R.drawable.e_1f64c_1f3fe);
        emojiMap.put("[e_1f64f_1f3fc]", R.drawable.e_1f64f_1f3fc);
        emojiMap.put("[e_1f64f_1f3fe]", R.drawable.e_1f64f_1f3fe);
        emojiMap.put("[e_1f446_1f3fc]", R.drawable.e_1f446_1f3fc);
        emojiMap.put("[e_1f446_1f3fe]", R.drawable.e_1f446_1f3fe);
        emojiMap.put("[e_1f447_1f3fc]", R.drawable.e_1f447_1f3fc);
        emojiMap.put("[e_1f447_1f3fe]", R.drawable.e_1f447_1f3fe);
        emojiMap.put("[e_1f448_1f3fc]", R.drawable.e_1f448_1f3fc);
        emojiMap.put("[e_1f448_1f3fe]", R.drawable.e_1f448_1f3fe);
        emojiMap.put("[e_1f449_1f3fc]", R.drawable.e_1f449_1f3fc);
        emojiMap.put("[e_1f449_1f3fe]", R.drawable.e_1f449_1f3fe);
        emojiMap.put("[e_1f450_1f3fc]", R.drawable.e_1f450_1f3fc);
        emojiMap.put("[e_1f450_1f3fe]", R.drawable.e_1f450_1f3fe);
        emojiMap.put("[e_1f590_1f3fc]", R.drawable.e_1f590_1f3fc);
        emojiMap.put("[e_1f590_1f3fe]", R.drawable.e_1f590_1f3fe);
        emojiMap.put("[e_1f596_1f3fc]", R.drawable.e_1f596_1f3fc);
        emojiMap.put("[e_1f596_1f3fe]", R.drawable.e_1f596_1f3fe);
        emojiMap.put("[e_1f918_1f3fc]", R.drawable.e_1f918_1f3fc);
        emojiMap.put("[e_1f918_1f3fe]", R.drawable.e_1f918_1f3fe);
        emojiMap.put("[e_1f919_1f3fc]", R.drawable.e_1f919_1f3fc);
        emojiMap.put("[e_1f919_1f3fe]", R.drawable.e_1f919_1f3fe);
        emojiMap.put("[e_1f932_1f3fc]", R.drawable.e_1f932_1f3fc);
        emojiMap.put("[e_1f932_1f3fe]", R.drawable.e_1f932_1f3fe);
        emojiMap.put("[e_270a_1f3fc]", R.drawable.e_270a_1f3fc);
        emojiMap.put("[e_270a_1f3fe]", R.drawable.e_270a_1f3fe);
        emojiMap.put("[e_270b_1f3fc]", R.drawable.e_270b_1f3fc);
        emojiMap.put("[e_270b_1f3fe]", R.drawable.e_270b_1f3fe);
        emojiMap.put("[e_270c_1f3fc]", R.drawable.e_270c_1f3fc);
        // Last gesture key, matching the final list entry above.
        emojiMap.put("[e_270c_1f3fe]", R.drawable.e_270c_1f3fe);

    }

    /**
     * Fills the people-gesture category. Six base names each contribute four suffix groups, and
     * each group adds two ids, one ending in _2642 and one without. That gives eight list entries
     * per base and 48 in total.
     */
    private void putEmojiPeopleGesture() {
        //add emoji people gesture
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3fb_2642);
        // Position example: with eight entries per base, base k (counting from 0) occupies list
        // positions 8k to 8k+7. So e_1f481_1f3fb_2642, the first entry of the second base, sits at
        // position 8.
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3fb);
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3fc_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3fc);
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3fd_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3fd);
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3ff_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f64b_1f3ff);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3fb_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3fb);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3fc_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3fc);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3fd_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3fd);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3ff_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f481_1f3ff);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3fb_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3fb);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3fc_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3fc);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3fd_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3fd);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3ff_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f645_1f3ff);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3fb_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3fb);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3fc_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3fc);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3fd_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3fd);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3ff_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f646_1f3ff);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3fb_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3fb);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3fc_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3fc);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3fd_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3fd);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3ff_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f926_1f3ff);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3fb_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3fb);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3fc_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3fc);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3fd_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3fd);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3ff_2642);
        emojiPeopleGestureList.add(R.drawable.e_1f937_1f3ff);

        //key
        emojiMap.put("[e_1f64b_1f3fb_2642]", R.drawable.e_1f64b_1f3fb_2642);
        // Keys mirror the list names exactly, so "[e_1f64b_1f3fb]" and "[e_1f64b_1f3fb_2642]" are
        // distinct keys that map to different drawables.
        emojiMap.put("[e_1f64b_1f3fb]", R.drawable.e_1f64b_1f3fb);
        emojiMap.put("[e_1f64b_1f3fc_2642]", R.drawable.e_1f64b_1f3fc_2642);
        emojiMap.put("[e_1f64b_1f3fc]", R.drawable.e_1f64b_1f3fc);
        emojiMap.put("[e_1f64b_1f3fd_2642]", R.drawable.e_1f64b_1f3fd_2642);
        emojiMap.put("[e_1f64b_1f3fd]", R.drawable.e_1f64b_1f3fd);
        emojiMap.put("[e_1f64b_1f3ff_2642]", R.drawable.e_1f64b_1f3ff_2642);
        emojiMap.put("[e_1f64b_1f3ff]", R.drawable.e_1f64b_1f3ff);
        emojiMap.put("[e_1f481_1f3fb_2642]", R.drawable.e_1f481_1f3fb_2642);
        emojiMap.put("[e_1f481_1f3fb]", R.drawable.e_1f481_1f3fb);
        emojiMap.put("[e_1f481_1f3fc_2642]", R.drawable.e_1f481_1f3fc_2642);
        emojiMap.put("[e_1f481_1f3fc]", R.drawable.e_1f481_1f3fc);
        emojiMap.put("[e_1f481_1f3fd_2642]", R.drawable.e_1f481_1f3fd_2642);
        emojiMap.put("[e_1f481_1f3fd]", R.drawable.e_1f481_1f3fd);
        emojiMap.put("[e_1f481_1f3ff_2642]", R.drawable.e_1f481_1f3ff_2642);
        emojiMap.put("[e_1f481_1f3ff]", R.drawable.e_1f481_1f3ff);
        emojiMap.put("[e_1f645_1f3fb_2642]", R.drawable.e_1f645_1f3fb_2642);
        emojiMap.put("[e_1f645_1f3fb]", R.drawable.e_1f645_1f3fb);
        emojiMap.put("[e_1f645_1f3fc_2642]", R.drawable.e_1f645_1f3fc_2642);
        emojiMap.put("[e_1f645_1f3fc]", R.drawable.e_1f645_1f3fc);
        emojiMap.put("[e_1f645_1f3fd_2642]", R.drawable.e_1f645_1f3fd_2642);
        emojiMap.put("[e_1f645_1f3fd]", R.drawable.e_1f645_1f3fd);
        emojiMap.put("[e_1f645_1f3ff_2642]", R.drawable.e_1f645_1f3ff_2642);
        emojiMap.put("[e_1f645_1f3ff]", R.drawable.e_1f645_1f3ff);
        emojiMap.put("[e_1f646_1f3fb_2642]", R.drawable.e_1f646_1f3fb_2642);
        emojiMap.put("[e_1f646_1f3fb]", R.drawable.e_1f646_1f3fb);
        emojiMap.put("[e_1f646_1f3fc_2642]", R.drawable.e_1f646_1f3fc_2642);
        emojiMap.put("[e_1f646_1f3fc]", R.drawable.e_1f646_1f3fc);
        emojiMap.put("[e_1f646_1f3fd_2642]", R.drawable.e_1f646_1f3fd_2642);
        emojiMap.put("[e_1f646_1f3fd]", R.drawable.e_1f646_1f3fd);
        emojiMap.put("[e_1f646_1f3ff_2642]", R.drawable.e_1f646_1f3ff_2642);
        emojiMap.put("[e_1f646_1f3ff]", R.drawable.e_1f646_1f3ff);
        emojiMap.put("[e_1f926_1f3fb_2642]", R.drawable.e_1f926_1f3fb_2642);
        emojiMap.put("[e_1f926_1f3fb]", R.drawable.e_1f926_1f3fb);
        emojiMap.put("[e_1f926_1f3fc_2642]", R.drawable.e_1f926_1f3fc_2642);
        emojiMap.put("[e_1f926_1f3fc]", R.drawable.e_1f926_1f3fc);
        emojiMap.put("[e_1f926_1f3fd_2642]", R.drawable.e_1f926_1f3fd_2642);
        emojiMap.put("[e_1f926_1f3fd]", R.drawable.e_1f926_1f3fd);
        emojiMap.put("[e_1f926_1f3ff_2642]", R.drawable.e_1f926_1f3ff_2642);
        emojiMap.put("[e_1f926_1f3ff]", R.drawable.e_1f926_1f3ff);
        emojiMap.put("[e_1f937_1f3fb_2642]", R.drawable.e_1f937_1f3fb_2642);
        emojiMap.put("[e_1f937_1f3fb]", R.drawable.e_1f937_1f3fb);
        emojiMap.put("[e_1f937_1f3fc_2642]", R.drawable.e_1f937_1f3fc_2642);
        emojiMap.put("[e_1f937_1f3fc]", R.drawable.e_1f937_1f3fc);
        emojiMap.put("[e_1f937_1f3fd_2642]", R.drawable.e_1f937_1f3fd_2642);
        emojiMap.put("[e_1f937_1f3fd]", R.drawable.e_1f937_1f3fd);
        emojiMap.put("[e_1f937_1f3ff_2642]", R.drawable.e_1f937_1f3ff_2642);
        // Final people-gesture key, closing the map block that mirrors the list block above.
        emojiMap.put("[e_1f937_1f3ff]", R.drawable.e_1f937_1f3ff);
    }

    /**
     * Fills the symbol category and registers its keys, using the same pattern as the other
     * category methods.
     */
    private void putEmojiSymbol() {
        //add emoji symbol
        emojiSymbolList.add(R.drawable.e_1f3b5);
        // The order is not numeric by name. e_267b sits between e_1f3c6 and e_1f4a9, and the short
        // names from e_2b55 through e_2764 close the list; callers of getEmojiSymbolList receive
        // exactly this sequence.
        emojiSymbolList.add(R.drawable.e_1f3b6);
        emojiSymbolList.add(R.drawable.e_1f3c5);
        emojiSymbolList.add(R.drawable.e_1f3c6);
        emojiSymbolList.add(R.drawable.e_267b);
        emojiSymbolList.add(R.drawable.e_1f4a9);
        emojiSymbolList.add(R.drawable.e_1f4ab);
        emojiSymbolList.add(R.drawable.e_1f4af);
        emojiSymbolList.add(R.drawable.e_1f4b5);
        emojiSymbolList.add(R.drawable.e_1f4b6);
        emojiSymbolList.add(R.drawable.e_1f4b7);
        emojiSymbolList.add(R.drawable.e_1f4f7);
        emojiSymbolList.add(R.drawable.e_1f5a4);
        emojiSymbolList.add(R.drawable.e_1f9e1);
        emojiSymbolList.add(R.drawable.e_1f31a);
        emojiSymbolList.add(R.drawable.e_1f31e);
        emojiSymbolList.add(R.drawable.e_1f33a);
        emojiSymbolList.add(R.drawable.e_1f33b);
        emojiSymbolList.add(R.drawable.e_1f33c);
        emojiSymbolList.add(R.drawable.e_1f48b);
        emojiSymbolList.add(R.drawable.e_1f48c);
        emojiSymbolList.add(R.drawable.e_1f48e);
        emojiSymbolList.add(R.drawable.e_1f49a);
        emojiSymbolList.add(R.drawable.e_1f49b);
        emojiSymbolList.add(R.drawable.e_1f49c);
        emojiSymbolList.add(R.drawable.e_1f49d);
        emojiSymbolList.add(R.drawable.e_1f49e);
        emojiSymbolList.add(R.drawable.e_1f49f);
        emojiSymbolList.add(R.drawable.e_1f337);
        emojiSymbolList.add(R.drawable.e_1f338);
        emojiSymbolList.add(R.drawable.e_1f339);
        emojiSymbolList.add(R.drawable.e_1f340);
        emojiSymbolList.add(R.drawable.e_1f389);
        emojiSymbolList.add(R.drawable.e_1f440);
        emojiSymbolList.add(R.drawable.e_1f31f);
        emojiSymbolList.add(R.drawable.e_1f451);
        emojiSymbolList.add(R.drawable.e_1f480);
        emojiSymbolList.add(R.drawable.e_1f490);
        emojiSymbolList.add(R.drawable.e_1f493);
        emojiSymbolList.add(R.drawable.e_1f494);
        emojiSymbolList.add(R.drawable.e_1f495);
        emojiSymbolList.add(R.drawable.e_1f496);
        emojiSymbolList.add(R.drawable.e_1f497);
        emojiSymbolList.add(R.drawable.e_1f498);
        emojiSymbolList.add(R.drawable.e_1f499);
        emojiSymbolList.add(R.drawable.e_1f506);
        emojiSymbolList.add(R.drawable.e_1f525);
        emojiSymbolList.add(R.drawable.e_1f940);
        emojiSymbolList.add(R.drawable.e_2b55);
        emojiSymbolList.add(R.drawable.e_203c);
        emojiSymbolList.add(R.drawable.e_260e);
        emojiSymbolList.add(R.drawable.e_274c);
        emojiSymbolList.add(R.drawable.e_2615);
        emojiSymbolList.add(R.drawable.e_2714);
        emojiSymbolList.add(R.drawable.e_2728);
        // Final symbol in the list. Its key is the last put in this method.
        emojiSymbolList.add(R.drawable.e_2764);


        //key
        emojiMap.put("[e_1f3b5]", R.drawable.e_1f3b5);
        // Keys follow the same bracket rule whether the name has four or five characters after
        // "e_". Only an exact string match on the whole token resolves.
        emojiMap.put("[e_1f3b6]", R.drawable.e_1f3b6);
        emojiMap.put("[e_1f3c5]", R.drawable.e_1f3c5);
        emojiMap.put("[e_1f3c6]", R.drawable.e_1f3c6);
        emojiMap.put("[e_267b]", R.drawable.e_267b);
        emojiMap.put("[e_1f4a9]", R.drawable.e_1f4a9);
        emojiMap.put("[e_1f4ab]", R.drawable.e_1f4ab);
        emojiMap.put("[e_1f4af]", R.drawable.e_1f4af);
        emojiMap.put("[e_1f4b5]", R.drawable.e_1f4b5);
        emojiMap.put("[e_1f4b6]", R.drawable.e_1f4b6);
        emojiMap.put("[e_1f4b7]", R.drawable.e_1f4b7);
        emojiMap.put("[e_1f4f7]", R.drawable.e_1f4f7);
        emojiMap.put("[e_1f5a4]", R.drawable.e_1f5a4);
        emojiMap.put("[e_1f9e1]", R.drawable.e_1f9e1);
        emojiMap.put("[e_1f31a]", R.drawable.e_1f31a);
        emojiMap.put("[e_1f31e]", R.drawable.e_1f31e);
        emojiMap.put("[e_1f33a]", R.drawable.e_1f33a);
        emojiMap.put("[e_1f33b]", R.drawable.e_1f33b);
        emojiMap.put("[e_1f33c]", R.drawable.e_1f33c);
        emojiMap.put("[e_1f48b]", R.drawable.e_1f48b);
        emojiMap.put("[e_1f48c]", R.drawable.e_1f48c);
        emojiMap.put("[e_1f48e]", R.drawable.e_1f48e);
        emojiMap.put("[e_1f49a]", R.drawable.e_1f49a);
        emojiMap.put("[e_1f49b]", R.drawable.e_1f49b);
        emojiMap.put("[e_1f49c]", R.drawable.e_1f49c);
        emojiMap.put("[e_1f49d]", R.drawable.e_1f49d);
        emojiMap.put("[e_1f49e]", R.drawable.e_1f49e);
        emojiMap.put("[e_1f49f]", R.drawable.e_1f49f);
        emojiMap.put("[e_1f337]", R.drawable.e_1f337);
        emojiMap.put("[e_1f338]", R.drawable.e_1f338);
        emojiMap.put("[e_1f339]", R.drawable.e_1f339);
        emojiMap.put("[e_1f340]", R.drawable.e_1f340);
        emojiMap.put("[e_1f389]", R.drawable.e_1f389);
        emojiMap.put("[e_1f440]", R.drawable.e_1f440);
        emojiMap.put("[e_1f31f]", R.drawable.e_1f31f);
        emojiMap.put("[e_1f451]", R.drawable.e_1f451);
        emojiMap.put("[e_1f480]", R.drawable.e_1f480);
        emojiMap.put("[e_1f490]", R.drawable.e_1f490);
        emojiMap.put("[e_1f493]", R.drawable.e_1f493);
        emojiMap.put("[e_1f494]", R.drawable.e_1f494);
        emojiMap.put("[e_1f495]", R.drawable.e_1f495);
        emojiMap.put("[e_1f496]", R.drawable.e_1f496);
        emojiMap.put("[e_1f497]", R.drawable.e_1f497);
        emojiMap.put("[e_1f498]", R.drawable.e_1f498);
        emojiMap.put("[e_1f499]", R.drawable.e_1f499);
        emojiMap.put("[e_1f506]", R.drawable.e_1f506);
        emojiMap.put("[e_1f525]", R.drawable.e_1f525);
        emojiMap.put("[e_1f940]", R.drawable.e_1f940);
        emojiMap.put("[e_2b55]", R.drawable.e_2b55);
        emojiMap.put("[e_203c]", R.drawable.e_203c);
        emojiMap.put("[e_260e]", R.drawable.e_260e);
        emojiMap.put("[e_274c]", R.drawable.e_274c);
        emojiMap.put("[e_2615]", R.drawable.e_2615);
        emojiMap.put("[e_2714]", R.drawable.e_2714);
        emojiMap.put("[e_2728]", R.drawable.e_2728);
        // putEmojiSystem runs after this method, so its two phone keys are the last entries
        // written to the map.
        emojiMap.put("[e_2764]", R.drawable.e_2764);
    }

    /**
     * Registers two tokens that belong to no category list, so the map gains entries while none of
     * the four lists changes. The keys equal the public constants phoneIcon and phoneIconWhite.
     */
    private void putEmojiSystem() {

        //phone
        emojiMap.put("[e_1f4de]", R.drawable.e_1f4de);
        // This key is spelled identically to phoneIconWhite, and lookups through that constant
        // depend on the match.
        emojiMap.put("[e_1f4de_white]", R.drawable.e_1f4de_white);

    }

    /**
     * Returns the live list, not a copy. Anything a caller adds, removes or reorders changes what
     * every other caller of the shared instance sees, so copy the list before changing it.
     */
    public ArrayList<Integer> getEmojiFaceList() {
        return emojiFaceList;
    }

    /**
     * Returns the live gesture list, whose variants appear in pairs by position; the same sharing
     * rule as getEmojiFaceList applies.
     */
    public ArrayList<Integer> getEmojiGestureList() {
        return emojiGestureList;
    }

    /**
     * Returns the live people-gesture list, laid out in blocks of eight per base name. Changes
     * made by one caller are seen by all.
     */
    public ArrayList<Integer> getEmojiPeopleGestureList() {
        return emojiPeopleGestureList;
    }

    /**
     * Returns the live symbol list in its insertion order. It does not include the phone icons,
     * which exist only as map keys.
     */
    public ArrayList<Integer> getEmojiSymbolList() {
        return emojiSymbolList;
    }


}
