package com.raldetia.tagview;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int tagBorderRadius=0x7f0402ed;
		public static final int tagCircleColor=0x7f0402ee;
		public static final int tagCircleRadius=0x7f0402ef;
		public static final int tagColor=0x7f0402f0;
		public static final int tagTextColor=0x7f0402f1;
		public static final int tagType=0x7f0402f2;
		public static final int tagUpperCase=0x7f0402f3;
	};
	public static final class id {
		private id() {
		}

		public static final int classic=0x7f09009f;
		public static final int modern=0x7f0901b4;
		public static final int modern_reversed=0x7f0901b5;
		public static final int modern_trapezium=0x7f0901b6;
		public static final int modern_trapezium_reversed=0x7f0901b7;
		public static final int trapezium=0x7f0902a0;
		public static final int trapezium_reversed=0x7f0902a1;
	};
	public static final class string {
		private string() {
		}

		public static final int app_name=0x7f10003c;
	};
	public static final class styleable {
		private styleable() {
		}

		/** <p>Attributes that can be used with a TagView.
		   <p>Includes the following attributes:</p>
		   <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #TagView_tagBorderRadius com.raldetia.tagview:tagBorderRadius}</code></td><td></td></tr>
		  <tr><td><code>{@link #TagView_tagCircleColor com.raldetia.tagview:tagCircleColor}</code></td><td></td></tr>
		  <tr><td><code>{@link #TagView_tagCircleRadius com.raldetia.tagview:tagCircleRadius}</code></td><td></td></tr>
		  <tr><td><code>{@link #TagView_tagColor com.raldetia.tagview:tagColor}</code></td><td></td></tr>
		  <tr><td><code>{@link #TagView_tagTextColor com.raldetia.tagview:tagTextColor}</code></td><td></td></tr>
		  <tr><td><code>{@link #TagView_tagType com.raldetia.tagview:tagType}</code></td><td></td></tr>
		  <tr><td><code>{@link #TagView_tagUpperCase com.raldetia.tagview:tagUpperCase}</code></td><td></td></tr>
		   </table>
		   @see #TagView_tagBorderRadius
		   @see #TagView_tagCircleColor
		   @see #TagView_tagCircleRadius
		   @see #TagView_tagColor
		   @see #TagView_tagTextColor
		   @see #TagView_tagType
		   @see #TagView_tagUpperCase
		 */
		public static final int[] TagView={
			0x7f0402ed, 0x7f0402ee, 0x7f0402ef, 0x7f0402f0,
			0x7f0402f1, 0x7f0402f2, 0x7f0402f3
		};
		/**
		  <p>This symbol is the offset where the {@link com.raldetia.tagview.R.attr#tagBorderRadius}
		  attribute's value can be found in the {@link #TagView} array.
		  @attr name com.raldetia.tagview:tagBorderRadius
		*/
		public static final int TagView_tagBorderRadius = 0;
		/**
		  <p>This symbol is the offset where the {@link com.raldetia.tagview.R.attr#tagCircleColor}
		  attribute's value can be found in the {@link #TagView} array.
		  @attr name com.raldetia.tagview:tagCircleColor
		*/
		public static final int TagView_tagCircleColor = 1;
		/**
		  <p>This symbol is the offset where the {@link com.raldetia.tagview.R.attr#tagCircleRadius}
		  attribute's value can be found in the {@link #TagView} array.
		  @attr name com.raldetia.tagview:tagCircleRadius
		*/
		public static final int TagView_tagCircleRadius = 2;
		/**
		  <p>This symbol is the offset where the {@link com.raldetia.tagview.R.attr#tagColor}
		  attribute's value can be found in the {@link #TagView} array.
		  @attr name com.raldetia.tagview:tagColor
		*/
		public static final int TagView_tagColor = 3;
		/**
		  <p>This symbol is the offset where the {@link com.raldetia.tagview.R.attr#tagTextColor}
		  attribute's value can be found in the {@link #TagView} array.
		  @attr name com.raldetia.tagview:tagTextColor
		*/
		public static final int TagView_tagTextColor = 4;
		/**
		  <p>This symbol is the offset where the {@link com.raldetia.tagview.R.attr#tagType}
		  attribute's value can be found in the {@link #TagView} array.
		  @attr name com.raldetia.tagview:tagType
		*/
		public static final int TagView_tagType = 5;
		/**
		  <p>This symbol is the offset where the {@link com.raldetia.tagview.R.attr#tagUpperCase}
		  attribute's value can be found in the {@link #TagView} array.
		  @attr name com.raldetia.tagview:tagUpperCase
		*/
		public static final int TagView_tagUpperCase = 6;
	};
};
