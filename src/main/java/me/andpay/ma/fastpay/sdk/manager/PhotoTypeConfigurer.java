/*
 * Sets the display options on a PhotoConfig according to its photo type code, changing the given
 * object and returning that same object. A null input becomes a new config of type "2". Types "0",
 * "1" and "2" overwrite the album, error-sample, frame and text settings, and any other code keeps
 * its own values.
 */
package me.andpay.ma.fastpay.sdk.manager;

import me.andpay.ma.fastpay.sdk.h.PhotoConfig;
import me.andpay.ma.fastpay.sdk.util.StringUtils;

public class PhotoTypeConfigurer {

    public static PhotoConfig applyDefaults(PhotoConfig photoConfig) {
        if (photoConfig == null) {
            //默认为实时识别身份证
            photoConfig = new PhotoConfig();
            photoConfig.setPhotoType("2");
        }

        // Only type "0" shows the error samples and sets non-empty alert and tip texts.
        if ("0".equals(photoConfig.getPhotoType())) {
            photoConfig.setAlbum(false);
            photoConfig.setShowErrorSamples(true);
            photoConfig.setShowRect(true);
            photoConfig.setAlertText("若出现以下错误示例，将影响您的认证结果。");
            photoConfig.setTipText("如光线不足，请点击手电筒图标。\n" +
                    "为了成功识别身份证信息，请尽量对齐边缘。");
        } else if ("1".equals(photoConfig.getPhotoType())) {  //仅拍照

            photoConfig.setAlbum(false);
            photoConfig.setShowErrorSamples(false);
            photoConfig.setShowRect(true);
            photoConfig.setAlertText("");
            photoConfig.setTipText("");

        } else if ("2".equals(photoConfig.getPhotoType())) {  //实时识别
            photoConfig.setAlbum(false);
            photoConfig.setShowErrorSamples(false);
            photoConfig.setShowRect(false);
            photoConfig.setAlertText("");
            photoConfig.setTipText("");
        }

        //不为空
        if (StringUtils.isEmpty(photoConfig.getAlertText())) {
            photoConfig.setAlertText("");
        }
        //不为空
        if (StringUtils.isEmpty(photoConfig.getTipText())) {
            photoConfig.setTipText("");
        }

        return photoConfig;
    }

}
