/*
 * Gson target for ID card reading results: identity and address fields, issue details, a numeric
 * card type and per-field probability scores, all read back through getters. Only the score fields
 * carry @Expose, so under a Gson that excludes unexposed fields everything else would stay at its
 * default.
 */
package kyc.result;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ID card information pojo, defining information of ID card
 */
public class IdCardInfo {

	@SerializedName("id")
	public String id;

	@SerializedName("name")
	public String name;

	@SerializedName("birth_day")
	public String birthDay;

	@SerializedName("nationality")
	public String nationality;

	@SerializedName("gender")
	public String gender;

	@SerializedName("origin_location")
	public String originLocation;

	@SerializedName("recent_location")
	public String recentLocation;

	@SerializedName("issue_place")
	public String issuePlace;

	@SerializedName("issue_date")
	public String issueDate;

	/**
	 * Primitive int read by getType; a missing type_id yields 0.
	 */
	@SerializedName("type_id")
	public int typeId;

	@SerializedName("warning_msg")
	public List<String> warningMsg;

	/**
	 * Kept apart from expireWarning, which comes from its own expire_warning key.
	 */
	@SerializedName("back_expire_warning")
	public String backExpireWarning;

	@SerializedName("expire_warning")
	public String expireWarning;

	@Expose
	@SerializedName("name_prob")
	public float nameProb;

	/**
	 * Like the other float scores, stays 0 when the key is absent.
	 */
	@Expose
	@SerializedName("origin_location_prob")
	public float originLocationProb;

	/**
	 * A String, while the other single scores are floats and issue-date scores come as a list.
	 */
	@Expose
	@SerializedName("id_probs")
	public String idProbs;

	@Expose
	@SerializedName("birth_day_prob")
	public float birthDayProb;

	@Expose
	@SerializedName("recent_location_prob")
	public float recentLocationProb;

	/**
	 * Explicitly null, so it stays null, not empty, when the reply has no issue_date_probs key.
	 */
	@Expose
	@SerializedName("issue_date_probs")
	public List<Float> issueDateProbs = null;

	public String getBackExpireWarning()
	{
		return this.backExpireWarning;
	}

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

	public String getIssueDate()
	{
		return this.issueDate;
	}

	public String getIssuePlace()
	{
		return this.issuePlace;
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

	public String getOriginLocation()
	{
		return this.originLocation;
	}

	public float getOriginLocationProb()
	{
		return this.originLocationProb;
	}

	/**
	 * Returns recentLocation; originLocation has its own getter.
	 */
	public String getAddress()
	{
		return this.recentLocation;
	}

	public float getRecentLocationProb()
	{
		return this.recentLocationProb;
	}

	public int getType()
	{
		return this.typeId;
	}

	public List<String> getWarningMsg()
	{
		return this.warningMsg;
	}
}
