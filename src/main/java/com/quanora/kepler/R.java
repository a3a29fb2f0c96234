package com.quanora.kepler;

/**
  * Auto generated file
  */
public final class R {

	public static final class style {
		private style() {
	    }

		public static final int Custom_Progress = 2131755191;
		public static final int Theme_Transparent = 2131755320;
	} // end of class style

	public static final class string {
		private string() {
	    }

		public static final int app_name = 2131689562;
	} // end of class string

	public static final class layout {
		private layout() {
	    }

		public static final int kepler_loading = 2131427442;
	} // end of class layout

	public static final class id {
		private id() {
	    }

		public static final int lv_playball = 2131296617;
		public static final int tv_text = 2131297133;
	} // end of class id

	public static final class drawable {
		private drawable() {
	    }

		public static final int kepler_loading_bg = 2131230912;
	} // end of class drawable


} // end of class R
