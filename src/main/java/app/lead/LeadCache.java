/*
 * Holds lead data in one lazily created shared instance: raw JSON for new leads and configuration,
 * a full lead list with a filtered subset, and an enum map, all public fields set directly or
 * through the two setters.
 */
package app.lead;

import com.selrezo.partner.models.NewLeadsCustomData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeadCache {
  public static LeadCache instance;

  public JSONArray newLeadsArray;
  public JSONObject configObject;

  public ArrayList<NewLeadsCustomData> leads;
  public ArrayList<NewLeadsCustomData> filteredLeads;

  public JSONObject newLeadsEnumMap;

  public void setLeads(ArrayList<NewLeadsCustomData> leads) {
    this.leads = leads;
  }

  public void setFilteredLeads(ArrayList<NewLeadsCustomData> filteredLeads) {
    this.filteredLeads = filteredLeads;
  }

  public static LeadCache getInstance() {
    if (instance == null) {
      instance = new LeadCache();
    }
    return instance;
  }
}
