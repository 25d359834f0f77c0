/*
 * Stand-in for EasyImage 2.0 (pl.aprilapps:easyimage), which no registry here serves. See
 * EasyImage in this folder.
 */
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {
    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
