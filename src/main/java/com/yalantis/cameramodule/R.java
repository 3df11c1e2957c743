package com.yalantis.cameramodule;

public final class R {

	public static final class attr {
		public static final int aspectRatioX=0x7f01009d;
		public static final int aspectRatioY=0x7f01009e;
		public static final int fixAspectRatio=0x7f01009c;
		public static final int guidelines=0x7f01009b;
		public static final int imageResource=0x7f01009f;
		public static final int metaButtonBarButtonStyle=0x7f010097;
		public static final int metaButtonBarStyle=0x7f010096;
	}
	public static final class color {
		public static final int black_overlay=0x7f0c000a;
		public static final int black_translucent=0x7f0c000b;
		public static final int camera_background=0x7f0c0014;
		public static final int camera_params_background=0x7f0c0015;
	}
	public static final class dimen {
		public static final int base_padding=0x7f080045;
		public static final int camera_screen_dialog_spinner_width=0x7f080046;
		public static final int medium_margin=0x7f080053;
		public static final int settings_item_padding=0x7f080057;
		public static final int small_margin=0x7f080058;
	}
	public static final class drawable {
		public static final int bg_alibuybutton_default=0x7f02004d;
		public static final int bg_transparent_clickable=0x7f02004e;
		public static final int cam_flash_auto_icn=0x7f020053;
		public static final int cam_flash_fill_flash_icn=0x7f020054;
		public static final int cam_flash_off_icn=0x7f020055;
		public static final int camera_capture=0x7f020056;
		public static final int ic_camera_capture=0x7f02006a;
		public static final int ic_camera_capture_pressed=0x7f02006b;
		public static final int input=0x7f020070;
		public static final int no_image=0x7f020073;
		public static final int photodelete=0x7f020076;
		public static final int photosubmit=0x7f020077;
		public static final int sheet_shadow=0x7f02007c;
	}
	public static final class id {
		public static final int CropOverlayView=0x7f0d0071;
		public static final int ImageView_image=0x7f0d0070;
		public static final int apply=0x7f0d00b1;
		public static final int camera_preview=0x7f0d0085;
		public static final int camera_settings=0x7f0d008a;
		public static final int cancel=0x7f0d00b2;
		public static final int capture=0x7f0d0089;
		public static final int close=0x7f0d007c;
		public static final int controls_layout=0x7f0d0086;
		public static final int crop=0x7f0d00b6;
		public static final int delete=0x7f0d00b3;
		public static final int flash_mode=0x7f0d0088;
		public static final int focus_modes=0x7f0d0079;
		public static final int fragment_content=0x7f0d0060;
		public static final int main_container=0x7f0d005f;
		public static final int off=0x7f0d001a;
		public static final int on=0x7f0d001b;
		public static final int onTouch=0x7f0d001c;
		public static final int photo=0x7f0d008b;
		public static final int photodelete=0x7f0d008d;
		public static final int photosubmit=0x7f0d008c;
		public static final int progress=0x7f0d0061;
		public static final int qualities=0x7f0d0077;
		public static final int ratios=0x7f0d0078;
		public static final int relativeHdr=0x7f0d007a;
		public static final int rotate_left=0x7f0d00b4;
		public static final int rotate_right=0x7f0d00b5;
		public static final int switchHDR=0x7f0d007b;
		public static final int title=0x7f0d002e;
		public static final int zoom_ratio=0x7f0d0087;
	}
	public static final class layout {
		public static final int activity_photo=0x7f03001b;
		public static final int activity_with_fragment=0x7f03001c;
		public static final int crop_image_view=0x7f030022;
		public static final int dialog_camera_params=0x7f030025;
		public static final int fragment_camera=0x7f030028;
		public static final int fragment_no_camera=0x7f030029;
		public static final int fragment_photo_crop=0x7f03002a;
		public static final int fragment_photo_preview=0x7f03002b;
		public static final int object_to_string_dropdown_list_item=0x7f030037;
		public static final int object_to_string_list_item=0x7f030038;
	}
	public static final class menu {
		public static final int photo_crop_options=0x7f0e0001;
		public static final int photo_preview_options=0x7f0e0002;
	}
	public static final class string {
		public static final int app_name=0x7f06004b;
		public static final int lbl_cancel=0x7f060061;
		public static final int lbl_close=0x7f060062;
		public static final int lbl_crop=0x7f060063;
		public static final int lbl_delete=0x7f060064;
		public static final int lbl_focus_mode=0x7f060065;
		public static final int lbl_hdr=0x7f060066;
		public static final int lbl_left=0x7f060067;
		public static final int lbl_open_photo_preview=0x7f060068;
		public static final int lbl_photo_crop=0x7f060069;
		public static final int lbl_quality=0x7f06006b;
		public static final int lbl_ratio=0x7f06006c;
		public static final int lbl_right=0x7f06006d;
		public static final int lbl_settings=0x7f06006e;
		public static final int lbl_string_apply=0x7f06006f;
		public static final int lbl_camera_unavailable=0x7f060060;
		public static final int lbl_photo_preview=0x7f06006a;
		public static final int lbl_take_another=0x7f060070;
		public static final int lbl_zoom_ratio_value=0x7f060071;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f09000b;
		public static final int AppTheme=0x7f09008f;
		public static final int Button=0x7f0900bc;
		public static final int Button_ActionDialog=0x7f0900bd;
		public static final int FullscreenActionBarStyle=0x7f0900be;
		public static final int FullscreenTheme=0x7f0900bf;
		public static final int LinearLayout=0x7f0900c0;
		public static final int LinearLayout_ActionsDialog=0x7f0900c1;
		public static final int RelativeLayout=0x7f0900c2;
		public static final int RelativeLayout_SettingsItem=0x7f0900c3;
		public static final int Spinner=0x7f0900c4;
		public static final int Spinner_CameraParamsItem=0x7f0900c5;
		public static final int Switch=0x7f0900c6;
		public static final int Switch_SettingsItem=0x7f0900c7;
		public static final int TextView=0x7f0900f7;
		public static final int TextView_CameraSettingsItemTitle=0x7f0900f8;
		public static final int TextView_SettingsItemTitle=0x7f0900f9;
		public static final int TextView_SettingsItemValue=0x7f0900fa;
		public static final int Theme_TranslucentNavigationBar=0x7f090109;
		public static final int Theme_TransparentActionBar=0x7f09010a;
		public static final int Widget_ActionBar_Transparent=0x7f090111;
	}
	public static final class styleable {
		public static final int[] ButtonBarContainerTheme={ 0x7f010096,0x7f010097 };

		/** Attribute metaButtonBarButtonStyle for ButtonBarContainerTheme
		 *
		 * <p>This corresponds to the global attribute
		 * resource symbol {@link com.yalantis.cameramodule.R.attr#metaButtonBarButtonStyle com.yalantis.cameramodule:metaButtonBarButtonStyle}.
		 *
		 * @attr ref com.yalantis.cameramodule.R.styleable#ButtonBarContainerTheme_metaButtonBarButtonStyle
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=1;
		/** Attribute metaButtonBarStyle for ButtonBarContainerTheme
		 *
		 * <p>This corresponds to the global attribute
		 * resource symbol {@link com.yalantis.cameramodule.R.attr#metaButtonBarStyle com.yalantis.cameramodule:metaButtonBarStyle}.
		 *
		 * @attr ref com.yalantis.cameramodule.R.styleable#ButtonBarContainerTheme_metaButtonBarStyle
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarStyle=0;
		public static final int[] CropImageView={ 0x7f01009b,0x7f01009c, 0x7f01009d,0x7f01009e, 0x7f01009f };

		/** Attribute aspectRatioX for CropImageView
		 *
		 * <p>This corresponds to the global attribute
		 * resource symbol {@link com.yalantis.cameramodule.R.attr#aspectRatioX com.yalantis.cameramodule:aspectRatioX}.
		 *
		 * @attr ref com.yalantis.cameramodule.R.styleable#CropImageView_aspectRatioX
		 */
		public static final int CropImageView_aspectRatioX=2;
		/** Attribute aspectRatioY for CropImageView
		 *
		 * <p>This corresponds to the global attribute
		 * resource symbol {@link com.yalantis.cameramodule.R.attr#aspectRatioY com.yalantis.cameramodule:aspectRatioY}.
		 *
		 * @attr ref com.yalantis.cameramodule.R.styleable#CropImageView_aspectRatioY
		 */
		public static final int CropImageView_aspectRatioY=3;
		/** Attribute fixAspectRatio for CropImageView
		 *
		 * <p>This corresponds to the global attribute
		 * resource symbol {@link com.yalantis.cameramodule.R.attr#fixAspectRatio com.yalantis.cameramodule:fixAspectRatio}.
		 *
		 * @attr ref com.yalantis.cameramodule.R.styleable#CropImageView_fixAspectRatio
		 */
		public static final int CropImageView_fixAspectRatio=1;
		/** Attribute guidelines for CropImageView
		 *
		 * <p>This corresponds to the global attribute
		 * resource symbol {@link com.yalantis.cameramodule.R.attr#guidelines com.yalantis.cameramodule:guidelines}.
		 *
		 * @attr ref com.yalantis.cameramodule.R.styleable#CropImageView_guidelines
		 */
		public static final int CropImageView_guidelines=0;
		/** Attribute imageResource for CropImageView
		 *
		 * <p>This corresponds to the global attribute
		 * resource symbol {@link com.yalantis.cameramodule.R.attr#imageResource com.yalantis.cameramodule:imageResource}.
		 *
		 * @attr ref com.yalantis.cameramodule.R.styleable#CropImageView_imageResource
		 */
		public static final int CropImageView_imageResource=4;
	}
}
