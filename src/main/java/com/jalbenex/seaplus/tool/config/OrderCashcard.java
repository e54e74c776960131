/*
 * Builds an ordered list of prepaid card types from a JSON document fetched from a fixed endpoint.
 * The fetch runs in GetArrayJson, but get() blocks the calling thread until it finishes. The list
 * field is reused, so each call clears and refills the same list object that earlier callers
 * received.
 */
package com.jalbenex.seaplus.tool.config;

import android.util.Log;

import com.jalbenex.seaplus.prepaidcard.sdk2.PrepaidCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCashcard {

	private static String order_url = "https://api.payment.example/add-on/sdk_server/webAPI_cashcard_return_sort_order.php";
	private ArrayList<PrepaidCard> cardorder = new ArrayList<PrepaidCard>();

	public List<PrepaidCard> getCashcardOrder() {
		cardorder.clear();
		try {
			GetArrayJson arrayJson = new GetArrayJson();
			// get() waits for the result of doInBackground; a null result means the fetch failed.
			String resultArr = arrayJson.execute(order_url).get();

			if (resultArr != null) {
				JSONObject json = new JSONObject(resultArr);
				// The array is read under the key "sorfOrder"; if that key is missing, an
				// exception is thrown and handled by the catch below.
				JSONArray orderCard = json.getJSONArray("sorfOrder");
				for (int i = 0; i < orderCard.length(); i++) {
					// Entries keep the server's order, and unknown names are skipped. Repeated
					// names add the card again: ["MOLPOINTS_CARD","X","MOLPOINTS_CARD"] gives two
					// MOLPOINTS_CARD entries.
					String orderCardName = orderCard.getString(i);
					if (orderCardName.equals("TRUEMONEY_CARD")) {
						cardorder.add(PrepaidCard.TRUEMONEY_CARD);
					} else if (orderCardName.equals("ONETWOCALL_CARD")) {
						cardorder.add(PrepaidCard.ONETWOCALL_CARD);
					} else if (orderCardName.equals("DTACHAPPY_CARD")) {
						cardorder.add(PrepaidCard.DTACHAPPY_CARD);
					} else if (orderCardName.equals("MOLPOINTS_CARD")) {
						cardorder.add(PrepaidCard.MOLPOINTS_CARD);
					}
				}
			}
		} catch (Exception e) {
			// A null body or a parse failure returns whatever this call collected, possibly an
			// empty list.
			Log.e("load order execute", "Exception AsyncTask:" + e);
		}

		return cardorder;
	}

}
