/*
 * Set of verification flags serialized under Gson keys; each setter writes a field with a
 * different name.
 */
package kyc.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidationFlags {

	/**
	 * Key and field keep the spelling sampe; renaming the key would stop it matching the JSON.
	 */
	@Expose
	@SerializedName("sampe_type_card")
	public boolean sampeTypeCard;

	@Expose
	@SerializedName("expire_card")
	public boolean expireCard;

	@Expose
	@SerializedName("version_server")
	public String versionServer;

	@Expose
	@SerializedName("masked_face")
	public boolean maskedFace;

	@Expose
	@SerializedName("liveness_card")
	public boolean livenessCard;

	@Expose
	@SerializedName("liveness_face")
	public boolean livenessFace;

	@Expose
	@SerializedName("number_card_valid")
	public boolean numberCardValid;

	@Expose
	@SerializedName("show_ocr_success")
	public boolean showOcrSuccess;

	@Expose
	@SerializedName("show_sampe_type")
	public boolean showSampeType;

	/**
	 * Setter names differ from the fields they write: this one sets expireCard, setTampering sets
	 * numberCardValid, setSameDocumentType sets sampeTypeCard, setDocumentChecked sets
	 * showSampeType.
	 */
	public void setDocumentWarning(boolean expireCard) {
		this.expireCard = expireCard;
	}

	/**
	 * Sets livenessCard; setFaceLiveness below sets livenessFace.
	 */
	public void setCardLiveness(boolean livenessCard) {
		this.livenessCard = livenessCard;
	}

	public void setFaceLiveness(boolean livenessFace) {
		this.livenessFace = livenessFace;
	}

	public void setMaskedFace(boolean maskedFace) {
		this.maskedFace = maskedFace;
	}

	public void setTampering(boolean numberCardValid) {
		this.numberCardValid = numberCardValid;
	}

	public void setSameDocumentType(boolean sampeTypeCard) {
		this.sampeTypeCard = sampeTypeCard;
	}

	public void setOcrSuccess(boolean showOcrSuccess) {
		this.showOcrSuccess = showOcrSuccess;
	}

	public void setDocumentChecked(boolean showSampeType) {
		this.showSampeType = showSampeType;
	}

	/**
	 * Takes a String and writes versionServer, sent under version_server.
	 */
	public void setMatchScore(String versionServer) {
		this.versionServer = versionServer;
	}
}
