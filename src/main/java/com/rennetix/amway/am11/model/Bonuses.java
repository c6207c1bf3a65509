/*
 * Turns a country-specific bonus table in JSON into lookup data and offers the formulas that a
 * bonus calculator applies to PV and BV figures. The constructor reads the whole table once, in a
 * fixed order: PV brackets, named monthly bonus thresholds, first-time cash awards, the optional
 * Q7-Q11, Q12 and leader development lists, and the plan entries. After that, the public methods
 * only read those fields. Most of the calculation methods are small pure steps: they take the
 * result of an earlier step as an argument and compare it against a threshold read from the table.
 * Malformed JSON becomes an IllegalArgumentException, so a bad table fails at construction rather
 * than partway through a calculation.
 */
package com.rennetix.amway.am11.model;

import android.content.res.Resources;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bonuses
{
    /**
     * Maps each annual bonus name, exactly as it appears in the JSON, to a string resource.
     * AnnualBonus uses it to show a localized label. A name missing from this map keeps resource
     * id 0, and the code then falls back to the raw name.
     */
    static private Map<String, Integer> nameToResId = new HashMap<String, Integer>();

    static
    {
        nameToResId.put("Gold Two-Time Cash Award", R.string.two_time_award_gold);
        nameToResId.put("Platinum Two-Time Cash Award", R.string.two_time_award_platinum);
        nameToResId.put("Founders Platinum Two-Time Cash Award", R.string.two_time_award_platinum_founders);
        nameToResId.put("Sapphire Two-Time Cash Award", R.string.two_time_award_sapphire);
        nameToResId.put("Founders Sapphire Two-Time Cash Award", R.string.two_time_award_sapphire_founders);
        nameToResId.put("Emerald Two-Time Cash Award", R.string.two_time_award_emerald);
        nameToResId.put("Founders Emerald Two-Time Cash Award", R.string.two_time_award_emerald_founders);
        nameToResId.put("Diamond Two-Time Cash Award", R.string.two_time_award_diamond);
        nameToResId.put("Founders Diamond Two-Time Cash Award", R.string.two_time_award_diamond_founders);
        nameToResId.put("Q12 7500 PV Per Month", R.string.q12_bonus_7500);
        nameToResId.put("Q12 + 6 New Qs", R.string.q12_bonus_7500_plus_6);
        nameToResId.put("Q12 + 12 New Qs", R.string.q12_bonus_7500_plus_12);
        nameToResId.put("Q12 + 18 New Qs", R.string.q12_bonus_7500_plus_18);
        nameToResId.put("Q7-11 7500 PV Per Month", R.string.q7q11_bonus_7500);
    }

    /**
     * One PV threshold and the bonus percentage that applies from it upward. It is an inner class,
     * so only a Bonuses instance can create it, which the constructor does.
     */
    public class Bracket
    {
        public PreciseNumber pv;
        public PreciseNumber bracket;

        public Bracket(JSONObject obj)
        {
            try
            {
                pv = JSONUtils.getPreciseNumber(obj, "pv");
                bracket = JSONUtils.getPreciseNumber(obj, "bracket");
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException("Couldn't parse bonus JSON.", e);
            }
        }
    }

    /**
     * A named threshold ("LBA", "Ruby PV", "Leadership" and so on) paired with a percentage. The
     * calculation methods below compare totals against pv and multiply by percent.
     */
    public class Bonus
    {
        public PreciseNumber pv;
        public PreciseNumber percent;

        public Bonus(JSONObject obj)
        {
            try
            {
                pv = JSONUtils.getPreciseNumber(obj, "pv");
                percent = JSONUtils.getPreciseNumber(obj, "percent");
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException("Couldn't parse bonus JSON.", e);
            }
        }
    }

    /**
     * A one-off cash award read from the annual bonus section. It carries a fixed amount and a
     * display name that can be localized and marked as the first or second year.
     */
    public static class AnnualBonus
    {
        public PreciseNumber bonus;
        private String name;
        /**
         * Stays 0 when the name is not in nameToResId, and getSortKey relies on that to fall back
         * to the raw name.
         */
        private int nameResId = 0;
        /**
         * 0 means no year has been set, 1 means first year and 2 means second year. Only setYear
         * changes it, so once set it never returns to 0.
         */
        private int firstYear = 0;

        public AnnualBonus(JSONObject obj)
        {
            try
            {
                name = JSONUtils.getString(obj, "name");
                bonus = JSONUtils.getPreciseNumber(obj, "bonus");

                if (nameToResId.containsKey(name))
                {
                    nameResId = nameToResId.get(name);
                }
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException("Couldn't parse annual bonus JSON.", e);
            }
        }
        
        /**
         * Copies every field so a caller can change the year on the copy without touching the
         * shared instance. The bonus amount goes through clone() rather than sharing the
         * reference.
         */
        public AnnualBonus(AnnualBonus src)
        {
            name = src.name;
            bonus = src.bonus.clone();
            nameResId = src.nameResId;
            firstYear = src.firstYear;
        }

        public String getName()
        {
            return applyYear(name);
        }

        /**
         * Uses the same localized text as getSortKey, plus a year suffix, so sorting by getSortKey
         * keeps first-year and second-year entries of one award together.
         */
        public String getLocalizedName()
        {
            return applyYear(getSortKey()); 
        }

        /**
         * Resource id 0 is not a valid Android resource, so an unmapped name makes getString
         * throw. The catch then returns the JSON name unchanged. Any other failure in the lookup
         * also lands in this fallback.
         */
        public String getSortKey()
        {
           String rtrn;

           try
           {
              rtrn = Controller.getResources().getString(nameResId);
           }
           catch (Exception e)
           {
              rtrn = name;
           }

           return rtrn;
        }

        private String applyYear(String str)
        {
           // Adds a localized " - first" or " - second" style suffix. When firstYear is still 0
           // the string is returned unchanged.
           if (firstYear == 1)
           {
              str += " - " + Controller.getResources().getString(R.string.two_time_award_first);
           }
           else if (firstYear == 2)
           {
              str += " - " + Controller.getResources().getString(R.string.two_time_award_second);
           }

           return str;
        }

        public void setYear(boolean isFirstYear)
        {
           firstYear = isFirstYear ? 1 : 2;           
        }
    }

    /**
     * Adds the required growth count, read from "growth", to a cash award. A missing growth key
     * fails the whole entry even after the base fields were parsed.
     */
    public static class Q12Bonus extends AnnualBonus
    {
		public int growth;

		public Q12Bonus(JSONObject obj)
        {
            super(obj);

            try
            {
                growth = JSONUtils.getInt(obj, "growth");
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException("Couldn't parse Q12 bonus plan JSON.", e);
            }
        }
		
		public Q12Bonus(Q12Bonus src)
		{
		    super(src);
		    growth = src.growth;
		}
    }
    
    /**
     * Adds the qualifying count q, which getLeaderDevBonus matches against. It also has a
     * solidification flag that starts false and is copied but never set by JSON.
     */
    public static class LeaderDevelopmentBonus extends AnnualBonus
    {
		public int q;
		
    	public boolean solidification = false;

		public LeaderDevelopmentBonus(JSONObject obj)
        {
            super(obj);

            try
            {
                q = JSONUtils.getInt(obj, "q");
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException("Couldn't parse LeaderDevelopmentBonus bonus plan JSON.", e);
            }
        }
		
		public LeaderDevelopmentBonus(LeaderDevelopmentBonus src)
		{
		    super(src);
		    q = src.q;
		    solidification = src.solidification;
		}
    }
    
    /**
     * A display name and bonus text for one plan level. The name "Plan Bonus" is broken over three
     * lines on non-tablet devices to fit narrow layouts.
     */
    public class AnnualBonusPlan
    {
        public String bonus;
        public String name;
        
        public AnnualBonusPlan(JSONObject obj)
        {
            try
            {
                name = JSONUtils.getString(obj, "name");
                bonus =  JSONUtils.getString(obj, "bonus");
                
                if (name.equals("Plan Bonus") && !Controller.isTablet())
                {
                    name = "Annual\nPlan\nBonus";
                }
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException("Couldn't parse annual bonus plan JSON.", e);
            }
        }
    }

    /**
     * Each key must exist under "bonuses" in the JSON, or construction fails. The calculation
     * methods later fetch entries by these exact strings.
     */
    private static final String[] BONUS_TYPES = {"LBA","DBA","Some","All","Ruby PV","Platinum Plus","Platinum Elite","Platinum Ruby", "Leadership"};
    /**
     * Keys required under annualBonuses.firstTimeCashAward. getFirstTimeCashAward maps business
     * levels onto these same strings.
     */
    private static final String[] FIRST_TIME_CASH_AWARD_LEVELS = {"emerald","sapphire","platinum","foundersDiamond","diamond","foundersEmerald","foundersSapphire","foundersPlatinum","gold"};
    private static final String[] PLAN_AWARD_LEVELS = {"emerald", "diamond"};

    /**
     * Must be listed in ascending pv order in the JSON, because getBonusPercent only compares each
     * bracket with the next one.
     */
    private Bracket[] brackets;
    private Map<String, Bonus> bonuses = new HashMap<String, Bonus>();
    private Map<String, AnnualBonus> firstTimeCashAwards = new HashMap<String, AnnualBonus>();
    private AnnualBonus[] q7q11s;
    private Q12Bonus[] q12s;
    private LeaderDevelopmentBonus[] leaderDevs;
    private Map<String, AnnualBonusPlan> plans = new HashMap<String, AnnualBonusPlan>();

    /**
     * A missing required section throws JSONException, which is rewrapped below. Errors raised by
     * the nested constructors are already IllegalArgumentException and pass straight through.
     */
    public Bonuses(JSONObject obj)
    {
        try
        {
            JSONArray bracketsJSON = JSONUtils.getArray(obj, "brackets");

            brackets = new Bracket[bracketsJSON.length()];

            for (int x = 0; x < brackets.length; x++)
            {
                brackets[x] = new Bracket(bracketsJSON.getJSONObject(x));
            }

            JSONObject bonusJSON = JSONUtils.getObject(obj, "bonuses");

            for (String type : BONUS_TYPES)
            {
                bonuses.put(type, new Bonus(JSONUtils.getObject(bonusJSON, type)));
            }
            
            JSONObject annualBonuses = JSONUtils.getObject(obj, "annualBonuses");
            
            JSONObject firstTimeCashAward = JSONUtils.getObject(annualBonuses, "firstTimeCashAward");

            for (String type : FIRST_TIME_CASH_AWARD_LEVELS)
            {
                firstTimeCashAwards.put(type, new AnnualBonus(JSONUtils.getObject(firstTimeCashAward, type)));
            }
            
            // The q7Q11, q12 and leaderDevelopment arrays are optional. When one is absent its
            // field stays null, and its getter returns null or cannot be indexed.
            JSONArray q7q11 = JSONUtils.getArray(annualBonuses, "q7Q11");
            
            if (q7q11 != null)
            {
                q7q11s = new AnnualBonus[q7q11.length()];

                for (int x = 0; x < q7q11.length(); x++)
                {
                    q7q11s[x] = new AnnualBonus(q7q11.getJSONObject(x));
                }
            }
            
            JSONArray q12 = JSONUtils.getArray(annualBonuses, "q12");
            
            if (q12 != null)
            {
                q12s = new Q12Bonus[q12.length()];

                for (int x = 0; x < q12.length(); x++)
                {
                    q12s[x] = new Q12Bonus(q12.getJSONObject(x));
                }
            }
            
            JSONArray leaderDev = JSONUtils.getArray(annualBonuses, "leaderDevelopment");
            
            if (leaderDev != null)
            {
            	leaderDevs = new LeaderDevelopmentBonus[leaderDev.length()];
            	
            	for (int x = 0; x < leaderDev.length(); x++)
            	{
            		leaderDevs[x] = new LeaderDevelopmentBonus(leaderDev.getJSONObject(x));
            	}
            }

            JSONObject plan = JSONUtils.getObject(annualBonuses, "plan");

            for (String type : PLAN_AWARD_LEVELS)
            {
                plans.put(type, new AnnualBonusPlan(JSONUtils.getObject(plan, type)));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("Couldn't parse bonuses JSON.", e);
        }
    }

    /**
     * Picks the bonuses resource for the current country through the Controller, then parses it.
     * Loading errors reach the caller as IOException or JSONException.
     */
    public static Bonuses buildBonuses(Resources res) throws IOException, JSONException
    {
        return new Bonuses(JSONUtils.loadJSONObject(res, Controller.getCountryResId("bonuses")));
    }

    /**
     * Returns null for any type not listed in BONUS_TYPES.
     */
    public Bonus getBonus(String type)
    {
        return bonuses.get(type);
    }

    /**
     * Compares whole-number PV against each bracket's start. A PV below the first bracket matches
     * nothing and returns zero. Example with brackets starting at 300 and 600: a PV of 450 falls
     * between them and takes the first bracket's percent, 700 takes the last one, and 200 gets
     * zero.
     */
    public PreciseNumber getBonusPercent(PreciseNumber pv)
    {
        PreciseNumber rtrn;

        // An empty bracket list skips the loop entirely and gives zero.
        if (brackets.length == 0)
        {
            rtrn = PreciseNumberFactory.zero();
        }
        else
        {
           rtrn = PreciseNumberFactory.zero();
           
           for (int x = 0; x < brackets.length; x++)
           {
              Bracket cur = brackets[x];
              
              if (x < (brackets.length - 1))
              {
                 // Does the PV fall between this bracket and the next one
                 Bracket next = brackets[x + 1];
                 
                 if (pv.asInt() >= cur.pv.asInt() && pv.asInt() < next.pv.asInt())
                 {
                    rtrn = cur.bracket;
                    break;
                 }
              }
              else 
              {
                 // The last bracket takes any PV at or above its own
                 if (pv.asInt() >= cur.pv.asInt())
                 {
                    rtrn = cur.bracket;
                    break;
                 }
              }
           }
        }
        
        return rtrn;
    }

    /**
     * Maps each listed business level to its key in firstTimeCashAwards. Any level not handled
     * here returns null, and so does a key whose entry is missing.
     */
    public AnnualBonus getFirstTimeCashAward(IBO.BusinessLevel award)
    {
        AnnualBonus rtrn = null;

        switch (award)
        {
            case SAPPHIRE:
                rtrn = firstTimeCashAwards.get("sapphire");
                break;
            case EMERALD:
                rtrn = firstTimeCashAwards.get("emerald");
                break;
            case PLATINUM:
                rtrn = firstTimeCashAwards.get("platinum");
                break;
            case FOUNDERS_DIAMOND:
                rtrn = firstTimeCashAwards.get("foundersDiamond");
                break;
            case DIAMOND:
                rtrn = firstTimeCashAwards.get("diamond");
                break;
            case FOUNDERS_EMERALD:
                rtrn = firstTimeCashAwards.get("foundersEmerald");
                break;
            case FOUNDERS_SAPPHIRE:
                rtrn = firstTimeCashAwards.get("foundersSapphire");
                break;
            case FOUNDERS_PLATINUM:
                rtrn = firstTimeCashAwards.get("foundersPlatinum");
                break;
            case GOLD:
                rtrn = firstTimeCashAwards.get("gold");
                break;
        }

        return rtrn;
    }

    /**
     * Indexes the array read from "q7Q11" directly, so idx must lie within the length of that JSON
     * array.
     */
    public AnnualBonus getQ7Q11Bonus(int idx)
    {
        return q7q11s[idx];
    }

    public Q12Bonus[] getQ12Bonuses()
    {
        return q12s;
    }

    public AnnualBonusPlan getPlanBonus(String type)
    {
        return plans.get(type);
    }

    /**
     * Uses the absolute difference, so argument order does not matter. Both 0.21 and 0.15, and
     * 0.15 and 0.21, give 0.06.
     */
    public PreciseNumber getDifferentialPercent(PreciseNumber iboBonusPercent, PreciseNumber legBonusPercent)
    {
    	return iboBonusPercent.subtract(legBonusPercent).abs();
    }

    /**
     * A leg at 0.25 or above earns its upline no differential. Below that, the percent gap is
     * applied to the leg's BV. Example: IBO 0.21, leg 0.15, leg BV 1000 gives 0.06 × 1000 = 60.
     */
    public PreciseNumber getDifferentialBV(PreciseNumber iboBonusPercent, PreciseNumber legBonusPercent, PreciseNumber legTotalBV)
    {
    	PreciseNumber rtrn;

    	if (legBonusPercent.asDouble() < 0.25)
    	{
    		PreciseNumber differentialPercent = getDifferentialPercent(iboBonusPercent, legBonusPercent);
    		rtrn = differentialPercent.multiply(legTotalBV);
    	}
    	else
    	{
    		rtrn = PreciseNumberFactory.zero();
    	}
    	
    	return rtrn;
    }

    public PreciseNumber getPersonalBonus(PreciseNumber bonusPercent, PreciseNumber bv)
    {
    	return bonusPercent.multiply(bv);
    }

    public PreciseNumber getTotalBonus(PreciseNumber bonusPercent, PreciseNumber totalBV)
    {
    	return bonusPercent.multiply(totalBV);
    }

    public PreciseNumber getLegTotalBonus(PreciseNumber differentialPercent, PreciseNumber totalBV)
    {
    	return differentialPercent.multiply(totalBV);
    }

    /**
     * The differential counts only when retail PV is at least 50. It is then what remains of the
     * total bonus after subtracting the legs' personal bonuses and the IBO's own personal bonus.
     */
    public PreciseNumber getDifferentialEarned(PreciseNumber retailPV, PreciseNumber totalBonus, PreciseNumber totalLegPersonalBonus, PreciseNumber personalBonus)
    {
    	PreciseNumber rtrn;

    	if (retailPV.asInt() >= 50)
    	{
    		rtrn = totalBonus.subtract(totalLegPersonalBonus).subtract(personalBonus);
    	}
    	else
    	{
    		rtrn = PreciseNumberFactory.zero();
    	}
    	
    	return rtrn;
    }

    public PreciseNumber getPersonalAndDifferentialBonus(PreciseNumber personalBonus, PreciseNumber differentialEarned)
    {
    	return personalBonus.add(differentialEarned);
    }

    public PreciseNumber getIBORubyPV(PreciseNumber totalPV)
    {
    	return totalPV;
    }

    /**
     * A leg adds Ruby PV only if it stays below the "All" threshold, has no platinum in it, and is
     * not new in this or the last fiscal year. Any other leg contributes zero.
     */
    public PreciseNumber getLegRubyPV(PreciseNumber totalPV, boolean platinumInLeg, boolean newLegThisFiscalYear, boolean newLegLastFiscalYear)
    {
    	PreciseNumber totalRubyPV = PreciseNumberFactory.zero();

    	if (totalPV.compareTo(bonuses.get("All").pv) < 0 && ! platinumInLeg && ! newLegThisFiscalYear && ! newLegLastFiscalYear)
    	{
    		totalRubyPV = totalPV;
    	}
    	
    	return totalRubyPV;
    }

    public PreciseNumber getRubyBV(PreciseNumber rubyPV, PreciseNumber BVPVRatio)
    {
    	return rubyPV.multiply(BVPVRatio);
    }

    /**
     * The pool is total Ruby BV times the Ruby percent, but only when total Ruby PV strictly
     * exceeds the Ruby threshold. A total exactly at the threshold gives zero.
     */
    public PreciseNumber getRubyMultiplier(PreciseNumber totalRubyPV, PreciseNumber totalRubyBV)
    {
    	Bonus rubyBonus = bonuses.get("Ruby PV");
    	PreciseNumber rtrn;
    	
    	if (totalRubyPV.compareTo(rubyBonus.pv) > 0)
    	{
    		rtrn = totalRubyBV.multiply(rubyBonus.percent);
    	}
    	else
    	{
    		rtrn = PreciseNumberFactory.zero();
    	}
    	
    	return rtrn;
    }

    /**
     * Gives this line its share of the pool: its Ruby BV divided by the total, times the
     * multiplier. Any exception from the arithmetic is logged and the result becomes zero.
     */
    public PreciseNumber getRubyBonus(PreciseNumber rubyBV, PreciseNumber totalRubyBV, PreciseNumber rubyBonusMultiplier)
    {
    	PreciseNumber rtrn;
    	
    	try
    	{
    		rtrn = rubyBV.divide(totalRubyBV).multiply(rubyBonusMultiplier);
    	}
    	catch (Exception ae)
    	{
    		Log.d("Caught exception doing math: " + ae.getMessage());
    		rtrn = PreciseNumberFactory.zero();
    	}
    	
    	return rtrn;
    }

    /**
     * Applies the same share-of-pool formula as getRubyBonus, with the Ruby bonus amount as the
     * share, and the same log-and-zero fallback.
     */
    public PreciseNumber getPlatinumElitePlusBonus(PreciseNumber rubyBonus, PreciseNumber totalRubyBV, PreciseNumber rubyBonusMultiplier)
    {
    	PreciseNumber rtrn;
    	
    	try
    	{
    		rtrn = rubyBonus.divide(totalRubyBV).multiply(rubyBonusMultiplier);
    	}
    	catch (Exception ae)
    	{
    		Log.d("Caught exception doing math: " + ae.getMessage());
    		rtrn = PreciseNumberFactory.zero();
    	}
    	
    	return rtrn;
    }

    /**
     * Checks tiers from the highest threshold down, so only one branch runs. This relies on the
     * Platinum Ruby threshold being at least the Elite one, and Elite at least Plus. Taking max
     * with zero keeps the result from going negative.
     */
    public PreciseNumber getTotalPlatinumPlusEliteBonus(PreciseNumber totalRubyPV, PreciseNumber totalRubyBV, PreciseNumber bvMultiplier)
    {
    	Bonus platinumRubyBonus = bonuses.get("Platinum Ruby");
    	Bonus platinumEliteBonus = bonuses.get("Platinum Elite");
    	Bonus platinumPlusBonus = bonuses.get("Platinum Plus");
 
    	PreciseNumber bonus = PreciseNumberFactory.zero();
    	
        if (totalRubyPV.compareTo(platinumRubyBonus.pv) >= 0)
        {
            bonus = bonus.max(totalRubyBV.multiply(platinumRubyBonus.percent.multiply(bvMultiplier)));
        }
        else if (totalRubyPV.compareTo(platinumEliteBonus.pv) >= 0)
        {
        	bonus = bonus.max(totalRubyBV.multiply(platinumEliteBonus.percent.multiply(bvMultiplier)));
        }
        else if (totalRubyPV.compareTo(platinumPlusBonus.pv) >= 0)
        {
        	bonus = bonus.max(totalRubyBV.multiply(platinumPlusBonus.percent.multiply(bvMultiplier)));
        }
        
        return bonus;
    }

    /**
     * Pays a flat 50 only for a qualifying IBO with vintage 0, at least 50 retail PV and at least
     * 150 total PV. Any other input pays zero.
     */
    public PreciseNumber getIBONewIBOIncentiveBonus(boolean qualifier50, int vintage, PreciseNumber retailPV, PreciseNumber totalPV)
    {
    	return qualifier50 && (vintage == 0) && retailPV.asInt() >= 50 && totalPV.asInt() >= 150 ? PreciseNumberFactory.build("50") : PreciseNumberFactory.zero();
    }

    /**
     * Returns 1 or 0, so summing this over legs counts how many legs have a 50 qualifier.
     */
    public PreciseNumber getLegNewIBOIncentiveBonus(boolean qualifier50)
    {
    	return qualifier50 ? PreciseNumberFactory.one() : PreciseNumberFactory.zero();
    }

    public boolean get200LegsIBO(int vintage)
    {
    	return vintage == 0 || vintage == 1;
    }

    public boolean get200LegsLeg(boolean qualifier200)
    {
    	return qualifier200;
    }

    public PreciseNumber getTotal200Legs(IBO ibo, Legs legs)
    {
    	Log.e("Unimplemented function");
    	return PreciseNumberFactory.build("-1");
    }

    /**
     * Requires a 50 qualifier or a TimeInBusiness constant declared after WITHIN_LAST_6_MONTHS, so
     * it depends on the enum's declaration order. Then 3 or more qualifying legs pay 300, exactly
     * 2 pay 100, and fewer pay zero.
     */
    public PreciseNumber getFastTrackBonus(boolean qualifier50, IBO.TimeInBusiness time, PreciseNumber totalLegsWithNewIBOIncentiveBonus)
    {
    	if (qualifier50 || time.ordinal() > IBO.TimeInBusiness.WITHIN_LAST_6_MONTHS.ordinal())
    	{
    		if (totalLegsWithNewIBOIncentiveBonus.asInt() >= 3)
    		{
    			return PreciseNumberFactory.build("300");
    		}
    		else if (totalLegsWithNewIBOIncentiveBonus.asInt() >= 2)
    		{
    			return PreciseNumberFactory.build("100");
    		}
    	}
    	
    	return PreciseNumberFactory.zero();
    }

    /**
     * Pays a flat 1000 when there are at least three 200-qualified legs, at least 50 retail PV and
     * at least 150 total PV. Otherwise it pays zero.
     */
    public PreciseNumber getFastTrackPlusBonus(PreciseNumber total200Legs, PreciseNumber retailPV, PreciseNumber totalPV)
    {
    	return total200Legs.asInt() >= 3 && retailPV.asInt() >= 50 && totalPV.asInt() >= 150 ? PreciseNumberFactory.build("1000") : PreciseNumberFactory.zero();
    }

    public LeaderDevelopmentBonus getLeaderDevBonus(PreciseNumber monthsLegsCanQualify)
    {    
    	LeaderDevelopmentBonus rtrn;
    	
    	Log.d("Finding leader dev");
    	// Scans from the end, so the highest-indexed entry whose q is met wins, assuming the JSON
    	// lists entries in ascending q. Example with q values 6, 12 and 18: 14 months returns the
    	// q 12 entry, and 4 months returns null.
    	for (int x = leaderDevs.length - 1; x >= 0; x--)
    	{
    		Log.d("Comparing " + monthsLegsCanQualify + " with " + leaderDevs[x].q);
    		
    		if (monthsLegsCanQualify.asInt() >= leaderDevs[x].q)
    		{
    			rtrn = leaderDevs[x];
    			return rtrn;
    		}
    	}

    	// If there is no leader dev bonus for the level of monthsLegsCanQualify
    	rtrn = null;

    	return rtrn;
    }

    /**
     * A downline at or above the Leadership threshold counts toward leadership. getLegSideVolumePV
     * and getLegSideVolumeBV use the same threshold in reverse, so each leg lands on exactly one
     * side.
     */
    public PreciseNumber getLeadershipPVFromDownline(PreciseNumber totalPV)
    {
    	return totalPV.compareTo(bonuses.get("Leadership").pv) < 0 ? PreciseNumberFactory.zero() : totalPV;
    }

    public PreciseNumber getLeadershipBVFromDownline(PreciseNumber totalPV, PreciseNumber totalBV)
    {
    	return totalPV.compareTo(bonuses.get("Leadership").pv) < 0 ? PreciseNumberFactory.zero() : totalBV;
    }

    /**
     * Pays the Leadership percent of BV only when PV meets the Leadership threshold, otherwise
     * zero.
     */
    public PreciseNumber getLeadershipMoneyFromDownline(PreciseNumber totalPV, PreciseNumber totalBV)
    {
    	PreciseNumber leadershipMoney = PreciseNumberFactory.zero();
    	Bonus leadershipBonus = bonuses.get("Leadership");
    	
    	if (totalPV.compareTo(leadershipBonus.pv) >= 0)
    	{
    		leadershipMoney = totalBV.multiply(leadershipBonus.percent);
    	}
    	
    	return leadershipMoney;
    }

    public PreciseNumber getIBOSideVolumePV(PreciseNumber totalPV)
    {
    	return totalPV;
    }

    public PreciseNumber getLegSideVolumePV(PreciseNumber totalPV)
    {
    	return totalPV.compareTo(bonuses.get("Leadership").pv) >= 0 ? PreciseNumberFactory.zero() : totalPV;
    }

    public PreciseNumber getIBOSideVolumeBV(PreciseNumber totalBV)
    {
    	return totalBV;
    }

    public PreciseNumber getLegSideVolumeBV(PreciseNumber totalPV, PreciseNumber totalBV)
    {
    	return totalPV.compareTo(bonuses.get("Leadership").pv) >= 0 ? PreciseNumberFactory.zero() : totalBV;
    }

    /**
     * Applies the Leadership percent to the side-volume BV.
     */
    public PreciseNumber getLeadershipBonusFromUpline(PreciseNumber sideVolumeBV, PreciseNumber BVPVRatio)
    {
    	return sideVolumeBV.multiply(bonuses.get("Leadership").percent);
    }

    /**
     * Below 0.25 the IBO gets no minimum. At or above it, the upline amount is capped at the LBA
     * figure. Example with an LBA of 1000: 1500 becomes 1000 and 700 stays 700.
     */
    public PreciseNumber getIBOLeadershipMinimumGauranteeOrGenerated(PreciseNumber bonusPercent, PreciseNumber totalLeadershipBonusFromUpline)
    {
    	if (bonusPercent.asDouble() >= 0.25)
    	{
    		totalLeadershipBonusFromUpline = totalLeadershipBonusFromUpline.compareTo(bonuses.get("LBA").pv) >= 0 ? bonuses.get("LBA").pv : totalLeadershipBonusFromUpline;
    	}
    	else
    	{
    		totalLeadershipBonusFromUpline = PreciseNumberFactory.zero();
    	}
    	
    	return totalLeadershipBonusFromUpline;
    }

    /**
     * Uses the same cap and the same 0.25 gate as the IBO version, applied to a leg's downline
     * leadership money.
     */
    public PreciseNumber getLegLeadershipMinimumGauranteeOrGenerated(PreciseNumber bonusPercent, PreciseNumber leadershipMoneyFromDownline)
    {
    	if (bonusPercent.asDouble() >= 0.25)
    	{
    		leadershipMoneyFromDownline = leadershipMoneyFromDownline.compareTo(bonuses.get("LBA").pv) >= 0 ? bonuses.get("LBA").pv : leadershipMoneyFromDownline;
    	}
    	else
    	{
    		leadershipMoneyFromDownline = PreciseNumberFactory.zero();
    	}

    	return leadershipMoneyFromDownline;
    }

    /**
     * The value is truncated to a whole number first, so an amount such as 0.5 counts as not
     * hitting the minimum.
     */
    public PreciseNumber getHitMin(PreciseNumber mininumGauranteeOrGenerated)
    {
    	return mininumGauranteeOrGenerated.asInt() > 0 ? PreciseNumberFactory.one() : PreciseNumberFactory.zero();
    }

    /**
     * Returns 1 when side volume reaches the "Some" threshold or at least two legs hit the
     * minimum, otherwise 0.
     */
    public PreciseNumber getLeadershipBonusQualifiedLegs(PreciseNumber totalSideVolumePV, PreciseNumber totalHitMinLegs)
    {
    	return totalSideVolumePV.compareTo(bonuses.get("Some").pv) >= 0 ? PreciseNumberFactory.one() : totalHitMinLegs.asInt() >= 2 ? PreciseNumberFactory.one() : PreciseNumberFactory.zero();
    }

    public PreciseNumber getLeadershipBonusMoneyFromQualifiedLegs(PreciseNumber leadershipBonusQualifiedLegs, IBO ibo, Legs legs, PreciseNumber BVPVRatio)
    {
    	Log.e("Unimplemented function");
    	return PreciseNumberFactory.zero();
    }


    /**
     * When upline money is at or below the LBA figure, the shortfall is taken from downline money
     * and the absolute value is returned. Example with an LBA of 1000, upline 400 and downline
     * 900: |900 − 600| = 300. Above the LBA figure, downline money passes through unchanged.
     */
    public PreciseNumber getLeadershipBonus(PreciseNumber totalLeadershipBonusFromUpline, PreciseNumber totalLeadershipMoneyFromDownline)
    {
    	return totalLeadershipBonusFromUpline.compareTo(bonuses.get("LBA").pv) <= 0 ? totalLeadershipMoneyFromDownline.subtract(bonuses.get("LBA").pv.subtract(totalLeadershipBonusFromUpline)).abs() : totalLeadershipMoneyFromDownline;
    }

    /**
     * Takes 1% of BV, subtracts the DBA threshold, and floors the result at zero. Example with a
     * DBA of 100: a BV of 50000 gives 500 − 100 = 400, and a BV of 5000 gives zero.
     */
    public PreciseNumber getLegMonthlyDepth(PreciseNumber totalBV)
    {
        Bonus dbaBonus = bonuses.get("DBA");
        
        PreciseNumber dbaValue = totalBV.multiply("0.01").subtract(dbaBonus.pv);
        
        return (dbaValue.asDouble() > 0 ? dbaValue : PreciseNumberFactory.zero());
    }
}
