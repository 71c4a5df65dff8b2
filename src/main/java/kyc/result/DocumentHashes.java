/*
 * Front, rear and portrait hash strings plus a date, written to org.json by toJson and nested by
 * CustomerInfo under extra_info.
 */
package kyc.result;

import java.util.Date;

import org.json.JSONObject;

import app.util.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentHashes {
	@Expose
	@SerializedName("date")
	public String date = AppUtils.formatDate(new Date());

	@Expose
	@SerializedName("hash_front")
	public String hashFront;

	@Expose
	@SerializedName("hash_rear")
	public String hashRear;

	@Expose
	@SerializedName("hash_portrait")
	public String hashPortrait;

	public void setHashFront(String hashFront) {
		this.hashFront = hashFront;
	}

	public void setHashPortrait(String hashPortrait) {
		this.hashPortrait = hashPortrait;
	}

	public void setHashRear(String hashRear) {
		this.hashRear = hashRear;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();

		try {
			jo.put("date", this.date == null ? JSONObject.NULL : this.date);
			jo.put("hash_front", this.hashFront == null ? JSONObject.NULL : this.hashFront);

			// Unlike the other keys, hash_rear is left out entirely when AppUtils.isBlank reports
			// it blank, instead of being written as null.
			if (!AppUtils.isBlank(hashRear)) {
				jo.put("hash_rear", this.hashRear == null ? JSONObject.NULL : this.hashRear);
			}

			jo.put("hash_portrait", this.hashPortrait == null ? JSONObject.NULL : this.hashPortrait);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jo;
	}
}
