package com.telnovel.palmchatforpad.ui.activity.main.constant;

import com.telnovel.palmchatforpad.R;

/**
 * Tiles of the home grid header (layout mainflipanimlayout): each array is indexed by the child
 * position in its flipper.
 */
public class Constants {

	/** The small flipping tiles inside each page of vf1. */
	public static final int[] sub_img_ids = { R.id.sub_img_1, R.id.sub_img_2, R.id.sub_img_3, R.id.sub_img_4 };

	/** Pictures the small tiles rotate through; more than twice as many as there are tiles. */
	public static final int[] all_sub_imgs = { R.drawable.main_tile_sub_01, R.drawable.main_tile_sub_02,
			R.drawable.main_tile_sub_03, R.drawable.main_tile_sub_04, R.drawable.main_tile_sub_05,
			R.drawable.main_tile_sub_06, R.drawable.main_tile_sub_07, R.drawable.main_tile_sub_08,
			R.drawable.main_tile_sub_09, R.drawable.main_tile_sub_10, R.drawable.main_tile_sub_11,
			R.drawable.main_tile_sub_12 };

	/** vf1: 0 people you may know, 1 look around. */
	public static final int[] big_mod_title = { R.string.main_tile_people_you_may_know, R.string.main_tile_look_around };
	public static final int[] big_mod_description = { R.string.main_tile_people_you_may_know_desc,
			R.string.main_tile_look_around_desc };
	public static final int[] big_mod_imgs = { R.drawable.main_tile_people_you_may_know, R.drawable.main_tile_look_around };

	/** vf2: 0 group chat, 1 backup. */
	public static final int[] normal_mod_title = { R.string.main_tile_group_chat, R.string.main_tile_backup };
	public static final int[] normal_mod_imgs = { R.drawable.main_tile_group_chat, R.drawable.main_tile_backup };

	/** vf3: 0 me, 1 settings. */
	public static final int[] small_mod_title1 = { R.string.main_tile_me, R.string.main_tile_settings };
	public static final int[] small_mod_imgs1 = { R.drawable.main_tile_me, R.drawable.main_tile_settings };

	/** vf4: 0 shake, 1 invite friends. */
	public static final int[] small_mod_title2 = { R.string.main_tile_shake, R.string.main_tile_invite_friends };
	public static final int[] small_mod_imgs2 = { R.drawable.main_tile_shake, R.drawable.main_tile_invite_friends };
}
