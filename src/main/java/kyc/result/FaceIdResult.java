/*
 * Gson target for identity fields (id, name, birth day, gender, nationality, recent location) with
 * their probability scores and warnings, read through plain getters.
 */
package kyc.result;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaceIdResult {

	@Expose
	@SerializedName("gender")
	public String gender;

	@Expose
	@SerializedName("id")
	public String id;

	/**
	 * Kept as a String, while the other probabilities are floats.
	 */
	@Expose
	@SerializedName("id_probs")
	public String idProbs;

	@Expose
	@SerializedName("recent_location")
	public String recentLocation;

	@Expose
	@SerializedName("birth_day")
	public String birthDay;

	@Expose
	@SerializedName("nationality")
	public String nationality;

	@Expose
	@SerializedName("name")
	public String name;

	@SerializedName("warning_msg")
	public List<String> warningMsg;

	/**
	 * Primitive float, so a reply without this key leaves it at 0 rather than null; a 0 cannot be
	 * told apart from an absent score.
	 */
	@Expose
	@SerializedName("name_prob")
	public float nameProb;

	@Expose
	@SerializedName("birth_day_prob")
	public float birthDayProb;

	@Expose
	@SerializedName("recent_location_prob")
	public float recentLocationProb;

	@Expose
	@SerializedName("expire_warning")
	public String expireWarning;

	public String getBirthDay()
	{
		return this.birthDay;
	}

	public float getBirthDayProb()
	{
		return this.birthDayProb;
	}

	public String getExpireWarning()
	{
		return this.expireWarning;
	}

	public String getGender()
	{
		return this.gender;
	}

	public String getId()
	{
		return this.id;
	}

	public String getIdProbs()
	{
		return this.idProbs;
	}

	public String getName()
	{
		return this.name;
	}

	public float getNameProb()
	{
		return this.nameProb;
	}

	public String getNationality()
	{
		return this.nationality;
	}

	/**
	 * Returns recentLocation; there is no separate address field.
	 */
	public String getAddress()
	{
		return this.recentLocation;
	}

	public float getRecentLocationProb()
	{
		return this.recentLocationProb;
	}

	public List<String> getWarningMsg()
	{
		return this.warningMsg;
	}
}
