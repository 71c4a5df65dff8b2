/*
 * Gson target for a liveness check reply: message, liveness value, eye-open and blur values kept
 * as strings, and face-swapping and fake-liveness flags.
 */
package kyc.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LivenessResult {
	@Expose
	@SerializedName("liveness_msg")
	public String livenessMsg;

	@Expose
	@SerializedName("liveness")
	public String liveness;

	@Expose
	@SerializedName("is_eye_open")
	public String eyeOpen;

	/**
	 * Booleans default to false, so a reply missing face_swapping or fake_liveness reads as false.
	 */
	@Expose
	@SerializedName("face_swapping")
	public boolean faceSwapping;

	@Expose
	@SerializedName("fake_liveness")
	public boolean fakeLiveness;

	@Expose
	@SerializedName("blur_face")
	public String blurFace;

	public String getBlurFace()
	{
		return this.blurFace;
	}

	public String getEyeOpen()
	{
		return this.eyeOpen;
	}

	public String getLiveness()
	{
		return this.liveness;
	}

	public String getLivenessMsg()
	{
		return this.livenessMsg;
	}

	public boolean isFaceSwapping()
	{
		return this.faceSwapping;
	}

	public boolean isFakeLiveness()
	{
		return this.fakeLiveness;
	}
}
