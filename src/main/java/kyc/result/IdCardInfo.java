package kyc.result;

import java.util.List;

import k6.a_2;
import k6.c_2;

/**
 * ID card information pojo, defining information of ID card
 */
public class IdCardInfo {

	@c_2("id")
	public String id;

	@c_2("name")
	public String name;

	@c_2("birth_day")
	public String birthDay;

	@c_2("nationality")
	public String nationality;

	@c_2("gender")
	public String gender;

	@c_2("origin_location")
	public String originLocation;

	@c_2("recent_location")
	public String recentLocation;

	@c_2("issue_place")
	public String issuePlace;

	@c_2("type_id")
	public int typeId;

	@c_2("warning_msg")
	public List<String> warningMsg;

	@c_2("back_expire_warning")
	public String backExpireWarning;

	@c_2("expire_warning")
	public String expireWarning;

	@a_2
	@c_2("name_prob")
	public float nameProb;

	@a_2
	@c_2("origin_location_prob")
	public float originLocationProb;

	@a_2
	@c_2("id_probs")
	public String idProbs;

	@a_2
	@c_2("birth_day_prob")
	public float birthDayProb;

	@a_2
	@c_2("recent_location_prob")
	public float recentLocationProb;

	@a_2
	@c_2("issue_date_probs")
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

	public String getRecentLocation()
	{
		return this.recentLocation;
	}

	public float getRecentLocationProb()
	{
		return this.recentLocationProb;
	}

	public int getTypeId()
	{
		return this.typeId;
	}

	public List<String> getWarningMsg()
	{
		return this.warningMsg;
	}
}
