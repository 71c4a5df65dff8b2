/*
 * Customer record built up through setters during verification and turned into org.json output by
 * toJson, with the document hashes nested under extra_info. The four boolean check flags are
 * transient, so Gson skips them and toJson leaves them out; they live only on the Java object.
 * Several setters write to fields with other names, for example setIdNumber to cardId and
 * setHashPortrait to ipfs.
 */
package kyc.result;

import org.json.JSONObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerInfo {
	@Expose
	@SerializedName("customer_id")
	public String customerId;

	@Expose
	@SerializedName("card_id")
	public String cardId;

	@Expose
	@SerializedName("passport_id")
	public String passportId;

	@Expose
	@SerializedName("driver_license_id")
	public String driverLicenseId;

	@Expose
	@SerializedName("military_id")
	public String militaryId;

	@Expose
	@SerializedName("police_id")
	public String policeId;

	@Expose
	@SerializedName("other_id")
	public String otherId;

	@Expose
	@SerializedName("fullname")
	public String fullname;

	@Expose
	@SerializedName("dob")
	public String dob;

	@Expose
	@SerializedName("gender")
	public String gender;

	@Expose
	@SerializedName("address")
	public String address;

	@Expose
	@SerializedName("hometown")
	public String hometown;

	@Expose
	@SerializedName("nationality")
	public String nationality;

	@Expose
	@SerializedName("ipfs")
	public String ipfs;

	@Expose
	@SerializedName("title")
	public String title;

	@Expose
	@SerializedName("other_type")
	public String otherType;

	/**
	 * Serialized by toJson through DocumentHashes.toJson, so that method's own key rules, such as
	 * dropping a blank hash_rear, carry into this output.
	 */
	@Expose
	@SerializedName("extra_info")
	public DocumentHashes extraInfo;

	// CardValid info
	public transient boolean cardValid = false;

	// liveness check
	public transient boolean livenessPassed = false;

	public transient boolean completed = false;

	// face matched check
	public transient boolean faceMatched = false;

	public boolean isCardValid() {
		return cardValid;
	}

	public boolean isLivenessPassed() {
		return livenessPassed;
	}

	/**
	 * Returns completed, the flag that setMaskPassed stores.
	 */
	public boolean isMaskPassed() {
		return completed;
	}

	public boolean isFaceMatched() {
		return faceMatched;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Stores into cardId, written out as card_id.
	 */
	public void setIdNumber(String cardId) {
		this.cardId = cardId;
	}

	public void setCardValid(boolean cardValid) {
		this.cardValid = cardValid;
	}

	/**
	 * Stores into dob, written out under the key dob; the value is kept as given, with no date
	 * parsing.
	 */
	public void setBirthDay(String dob) {
		this.dob = dob;
	}

	public void setLicenseNumber(String driverLicenseId) {
		this.driverLicenseId = driverLicenseId;
	}

	public void setHashes(DocumentHashes extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setName(String fullname) {
		this.fullname = fullname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	/**
	 * Stores into ipfs, not into DocumentHashes.hashPortrait; the two are separate values.
	 */
	public void setHashPortrait(String ipfs) {
		this.ipfs = ipfs;
	}

	public void setLivenessPassed(boolean livenessPassed) {
		this.livenessPassed = livenessPassed;
	}

	public void setMaskPassed(boolean completed) {
		this.completed = completed;
	}

	public void setMilitaryNumber(String militaryId) {
		this.militaryId = militaryId;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setFaceMatched(boolean faceMatched) {
		this.faceMatched = faceMatched;
	}

	public void setPassportNumber(String passportId) {
		this.passportId = passportId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();

		try {
			// JSONObject.NULL keeps the key with a JSON null, whereas putting a Java null would
			// drop the key; so a record with only fullname set still yields card_id: null and
			// every other key.
			jo.put("customer_id", this.customerId == null ? JSONObject.NULL : this.customerId);
			jo.put("card_id", this.cardId == null ? JSONObject.NULL : this.cardId);
			jo.put("passport_id", this.passportId == null ? JSONObject.NULL : this.passportId);
			jo.put("driver_license_id", this.driverLicenseId == null ? JSONObject.NULL : this.driverLicenseId);
			jo.put("military_id", this.militaryId == null ? JSONObject.NULL : this.militaryId);
			jo.put("police_id", this.policeId == null ? JSONObject.NULL : this.policeId);
			jo.put("other_id", this.otherId == null ? JSONObject.NULL : this.otherId);
			jo.put("fullname", this.fullname == null ? JSONObject.NULL : this.fullname);
			jo.put("dob", this.dob == null ? JSONObject.NULL : this.dob);
			jo.put("gender", this.gender == null ? JSONObject.NULL : this.gender);
			jo.put("address", this
				.address == null ? JSONObject.NULL : this.address);
			jo.put("hometown", this.hometown == null ? JSONObject.NULL : this.hometown);
			jo.put("nationality", this.nationality == null ? JSONObject.NULL : this.nationality);
			jo.put("ipfs", this.ipfs == null ? JSONObject.NULL : this.ipfs);
			jo.put("title", this.title == null ? JSONObject.NULL : this.title);
			jo.put("other_type", this.otherType == null ? JSONObject.NULL : this.otherType);
			// A null extraInfo becomes extra_info: null rather than an empty object.
			jo.put("extra_info", this.extraInfo == null ? JSONObject.NULL : this.extraInfo.toJson());
		} catch (Exception e) {
			// If a put throws, the trace is printed and the partly filled object is returned, so
			// keys after the failing one are missing.
			e.printStackTrace();
		}

		return jo;
	}
}
