/*
 * Checks the rule text from ParseEmail05008008.getRecerJson. It is parsed once into RULE, and the
 * tests check its header fields and that every call returns the same String instance. They also
 * check that repeated regex node groups are identical, and run the combined patterns against
 * sample mail lines. objects flattens the JSON tree, nodesHolding picks objects by a regexNodes
 * key, and capture joins a node's regexes and reads back the groups its regCatch nodes produce.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ParseEmail05008008Test {

	/**
	 * Parsed when the class loads, so rule text that is not valid JSON makes every test in the
	 * class error.
	 */
	private static final JSONObject RULE = new JSONObject(ParseEmail05008008.getRecerJson());

	@Test
	public void getRecerJsonReturnsTheRuleOnceBuilt() {
		assertEquals("05008008", RULE.getString("id"));
		assertEquals("travel_trainticketorder_", RULE.getString("prefix"));
		assertEquals("12306@rails.com.cn", RULE.getJSONArray("owners").getString(0));
		assertEquals("12306火车票订单", RULE.getString("sceneName"));
		assertEquals("成功购买了|成功购买了", RULE.getString("inKeywordPattern"));
		// Checks identity, not equality, so repeated calls must return the same cached string.
		assertSame(ParseEmail05008008.getRecerJson(), ParseEmail05008008.getRecerJson());
	}

	@Test
	public void copiesAgree() {
		List<JSONObject> passengers = nodesHolding("name_arr");
		assertEquals(8, passengers.size());
		for (JSONObject copy : passengers) {
			// similar compares the arrays element by element, so every passenger copy must have
			// the same nodes in the same order.
			assertTrue(copy.getJSONArray("regexNodes").similar(passengers.get(0).getJSONArray("regexNodes")));
		}
		List<JSONObject> headers = nodesHolding("nums_ticket");
		assertEquals(2, headers.size());
		assertTrue(headers.get(0).getJSONArray("regexNodes").similar(headers.get(1).getJSONArray("regexNodes")));
		int arrays = 0;
		for (JSONObject object : objects(RULE, new ArrayList<JSONObject>())) {
			// optInt gives 0 when arraysize is absent, so only objects declaring exactly 5 are
			// counted.
			if (object.optInt("arraysize") == 5) {
				arrays++;
			}
		}
		assertEquals(4, arrays);
	}

	@Test
	public void readsAMail() {
		JSONObject greeting = nodesHolding("nums_ticket").get(0);
		assertEquals(Arrays.asList("2张", "553.5", "元", "E123456789"), capture(greeting,
				"尊敬的 张先生：您好！您于2026年12月1日成功购买了2张车票，票款共计553.5元，订单号码 E123456789。所购车票信息如下："));
		JSONObject passenger = nodesHolding("name_arr").get(0);
		List<String> zhangSan = Arrays.asList("张三", "2026年12月20日", "08:30", "北京南", "上海虹桥", "G101次", "05车", "12A号", "二等座");
		assertEquals(zhangSan, capture(passenger, "1.张三,2026年12月20日08:30开,北京南—上海虹桥,G101次列车,05车12A号,二等座,"));
		// Full-width commas must yield the same captures as ASCII commas.
		assertEquals(zhangSan, capture(passenger, "1.张三，2026年12月20日08:30开，北京南—上海虹桥，G101次列车，05车12A号，二等座，"));
		String trainnumber = null;
		for (Object node : passenger.getJSONArray("regexNodes")) {
			if ("trainnumber".equals(((JSONObject) node).optString("key"))) {
				trainnumber = ((JSONObject) node).getString("regex");
			}
		}
		// find searches anywhere in the text, so the train-number regex must not match anything
		// inside a ticket count like 2张.
		assertFalse(Pattern.compile(trainnumber).matcher("2张").find());
	}

	/** Joins the node's regex and its regexNodes' regexes, matches the text and returns what each regCatch node took. */
	private static List<String> capture(JSONObject node, String text) {
		List<JSONObject> nodes = new ArrayList<JSONObject>();
		nodes.add(node);
		for (Object child : node.getJSONArray("regexNodes")) {
			nodes.add((JSONObject) child);
		}
		StringBuilder regex = new StringBuilder();
		List<Integer> catchGroups = new ArrayList<Integer>();
		int groups = 0;
		for (JSONObject n : nodes) {
			String part = n.getString("regex");
			if (n.optBoolean("regCatch")) {
				// groups counts the capture groups of the earlier parts, so this node's first own
				// group is groups + 1. For example, parts with 0, 2 and 1 groups give a catching
				// third node group 3.
				catchGroups.add(groups + 1);
			}
			groups += Pattern.compile(part).matcher("").groupCount();
			regex.append(part);
		}
		Matcher m = Pattern.compile(regex.toString()).matcher(text);
		// find rather than matches, so the joined pattern may sit anywhere in the text.
		assertTrue(m.find());
		List<String> caught = new ArrayList<String>();
		for (int group : catchGroups) {
			caught.add(m.group(group));
		}
		return caught;
	}

	/** Returns every object in the rule whose regexNodes array holds a node with the given key. */
	private static List<JSONObject> nodesHolding(String key) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject object : objects(RULE, new ArrayList<JSONObject>())) {
			// The empty default skips objects with no regexNodes.
			for (Object node : object.optJSONArray("regexNodes", new JSONArray())) {
				if (key.equals(((JSONObject) node).optString("key"))) {
					found.add(object);
					// Stops after the first hit, so each object is added once even if several of
					// its nodes share the key.
					break;
				}
			}
		}
		return found;
	}

	/** Adds the value and every object nested in it, depth first. */
	private static List<JSONObject> objects(Object value, List<JSONObject> all) {
		// Scalars add nothing. Each object comes before its children, so RULE is first.
		if (value instanceof JSONObject) {
			all.add((JSONObject) value);
			for (String name : ((JSONObject) value).keySet()) {
				objects(((JSONObject) value).get(name), all);
			}
		} else if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value) {
				objects(item, all);
			}
		}
		return all;
	}
}
