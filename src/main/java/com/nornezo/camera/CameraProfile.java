/*
 * Describes one camera from its camera2 characteristics: which way it faces and which recording
 * resolutions it can use. The constructor builds SizeLists of the output sizes for SurfaceHolder,
 * SurfaceTexture and MediaCodec targets. A requested size string becomes a record size only if all
 * three lists contain it. An exception silently stops construction, which leaves later fields null
 * or the record list partly filled.
 */
package com.nornezo.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.view.SurfaceHolder;

import com.app.core.media.util.FileUtils;
import com.nornezo.media.Resolution;
import com.nornezo.media.SizeList;

@SuppressWarnings("WeakerAccess")
public final class CameraProfile {

    public String cameraId;
    public boolean front;
    public boolean back;

    private int hardwareLevel;
    private CameraCharacteristics characteristics;

    private SizeList recordSizes;
    private SizeList previewSizes;
    private SizeList textureSizes;
    private SizeList videoSizes;

    public final SizeList getRecordSizes() {
        return recordSizes;
    }

    public CameraProfile(String cameraId_, CameraManager cameraManager_, String[] recorderSizeStrings) {
        cameraId = cameraId_;

        try {
            characteristics = cameraManager_.getCameraCharacteristics(cameraId);
            hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

            // front cam
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT)
                front = true;
                // back
            else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK)
                back = true;

            characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();

            characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue();

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            previewSizes = new SizeList(map.getOutputSizes(SurfaceHolder.class));
            textureSizes = new SizeList(map.getOutputSizes(SurfaceTexture.class));
            videoSizes = new SizeList(map.getOutputSizes(MediaCodec.class));

            recordSizes = new SizeList();

            for (String s : recorderSizeStrings) {
                Resolution r = Resolution.parse(s);

                // Sizes under 1080 lines need only the three list checks, so 1280x720 qualifies if
                // every target offers it. Taller sizes must also pass FileUtils.isSupportedSize.
                if (previewSizes.contains(r) && textureSizes.contains(r) && videoSizes.contains(r))
                    if (r.height < 1080 || FileUtils.isSupportedSize(r))
                        recordSizes.add(r);
            }

        } catch (Exception e) {
        }
    }

}
