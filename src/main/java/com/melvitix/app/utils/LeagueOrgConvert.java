/*
 * Prepares organization lists for an alphabetically indexed display. Each entry gets a sort letter
 * from the first pinyin initial of its name, or '#' when none applies. The list is then sorted by
 * that letter, and the first entry of each letter group is flagged to start a section.
 * getLeagueOrg builds new LeagueOrg objects from an id-to-name map, while receiveLeagueOrgsSort
 * applies the same steps in place to ReceiveLeagueOrg objects; both share one comparator through
 * ILeagueOrg.
 */
package com.melvitix.app.utils;

import com.brinevik.applib.utils.StringUtils;
import com.melvitix.app.model.ILeagueOrg;
import com.melvitix.app.model.LeagueOrg;
import com.melvitix.app.model.ReceiveLeagueOrg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LeagueOrgConvert {

	public static List<LeagueOrg> getLeagueOrg(Map<String, String> leagues, boolean isLeaf) {

		List<LeagueOrg> leagueOrgs = new ArrayList<LeagueOrg>();

		Iterator<Entry<String, String>> iterator = leagues.entrySet().iterator();
		String id = null;
		String name = null;
		String pinyin = null;
		LeagueOrg leagueOrg = null;
		String sortStr = null;
		Entry<String, String> entry = null;
		while (iterator.hasNext()) {
			entry = iterator.next();
			id = entry.getKey();
			name = entry.getValue();
			leagueOrg = new LeagueOrg();
			leagueOrg.setOrgId(id);
			leagueOrg.setOrgName(name);
			leagueOrg.setLeaf(isLeaf);
			pinyin = PinyinToolkit.cn2FirstSpell(name);
			sortStr = name;
			// When the pinyin is empty the whole name is tested instead, so only a name that is a
			// single capital letter A to Z escapes '#'; pinyin 'bj', for example, gives 'B'.
			if (StringUtils.isNotEmpty(pinyin)) {
				sortStr = pinyin.substring(0, 1).toUpperCase();
			}

			if (sortStr.matches("[A-Z]")) {
				leagueOrg.setSortLetters(sortStr.toUpperCase());
			} else {
				leagueOrg.setSortLetters("#");
			}
			leagueOrgs.add(leagueOrg);
		}

		if (leagueOrgs.size() > 0) {
			LeagueOrgComparator leagueOrgComparator = new LeagueOrgComparator();
			// Collections.sort is stable, so entries with the same letter keep the order that the
			// map's iterator produced.
			Collections.sort(leagueOrgs, leagueOrgComparator);
			Map<String, String> tempMap = new HashMap<String, String>();
			for (LeagueOrg temp : leagueOrgs) {
				String sortLetters = temp.getSortLetters();
				// Sorting makes equal letters adjacent, so flagging each letter not yet seen marks
				// a section start: letters A, A, B give true, false, true.
				if (tempMap.get(sortLetters) == null) {
					tempMap.put(sortLetters, sortLetters);
					temp.setFirstSortName(true);
				} else {
					temp.setFirstSortName(false);
				}
			}
			tempMap.clear();
		}
		return leagueOrgs;
	}

	public static void receiveLeagueOrgsSort(List<ReceiveLeagueOrg> receiveLeagueOrgs) {

		String leagueName = null;
		String pinyin = null;
		String sortStr = null;
		for (ReceiveLeagueOrg leagueOrg : receiveLeagueOrgs) {
			leagueName = leagueOrg.getLeagueName();
			pinyin = PinyinToolkit.cn2FirstSpell(leagueName);
			sortStr = leagueName;
			if (StringUtils.isNotEmpty(pinyin)) {
				sortStr = pinyin.substring(0, 1).toUpperCase();
			}
			if (sortStr.matches("[A-Z]")) {
				leagueOrg.setSortLetters(sortStr.toUpperCase());
			} else {
				leagueOrg.setSortLetters("#");
			}
		}

		if (receiveLeagueOrgs.size() > 0) {
			LeagueOrgComparator leagueOrgComparator = new LeagueOrgComparator();
			// An empty list skips sorting and flagging and stays as it is.
			Collections.sort(receiveLeagueOrgs, leagueOrgComparator);
			Map<String, String> tempMap = new HashMap<String, String>();
			for (ReceiveLeagueOrg temp : receiveLeagueOrgs) {
				String sortLetters = temp.getSortLetters();
				if (tempMap.get(sortLetters) == null) {
					tempMap.put(sortLetters, sortLetters);
					temp.setFirstSortName(true);
				} else {
					temp.setFirstSortName(false);
				}
			}
			tempMap.clear();
		}
	}
	
	private static class LeagueOrgComparator implements Comparator<ILeagueOrg> {

		@Override
		public int compare(ILeagueOrg o1, ILeagueOrg o2) {

			// '@' sorts before every other letter and '#' after every other, with plain string
			// order between them; for example, '#' against 'B' returns 1.
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}

	
}
