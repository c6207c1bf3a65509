package com.rennetix.amway.am11.model;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * A business model overlays, additional objects, tied to a business model over the weDo model objects. For example
 * IBOs, have a business model wrapper around the weDo model.
 */
public class BusinessModel
{
    /** The parent relationship group model for this weDo model */
    private Model model;
    
    /** The chronology or when in sequence this business model is referring to, i.e. baseline or potential */
    protected Chronology chronology;
    
    /** The ibo object for this business model */
    protected IBO ibo;
    
    /** Legs wrapper for the weDo model objects */
    protected Legs legs;
    
    /** Reference to bonuses object */
    private Bonuses bonuses;
    
    /** Reference to country specific currency object */
    private Currency currency;
    
    /** Reference to country specific product mix object */
    protected ProductMix productMix;
    
    /**
     * Gets a new instance of the business model.
     * 
     * @param model Cannot be null.
     * @param bonuses Country specific bonuses.
     * @param currency Country specific currency definition.
     * @param pMix Country specific product mix.
     * @param chronology The chronology of this model, i.e. baseline or potential
     */
    private BusinessModel(Model model, Bonuses bonuses, Currency currency, ProductMix pMix, Chronology chronology)
    {
        // IBO and legs start empty-built from the model and are replaced by setFromJSON when built
        // from JSON. The country-specific objects may later be swapped by
        // setCountrySpecificObjects.
        this.model        = model;
        this.chronology   = chronology;
        this.ibo          = new IBO(model, true);
        this.legs         = new Legs(model);
        this.bonuses      = bonuses;
        this.currency     = currency;
        this.productMix   = pMix;
    }
    
    /**
     * Gets a new instance of the business model.
     * 
     * @param model Cannot be null.
     * @param bonuses Country specific bonuses.
     * @param currency Country specific currency definition.
     * @param pMix Country specific product mix.
     * @param chronology The chronology of this model, i.e. baseline or potential
     * @return The new business model.
     */
    public static BusinessModel buildBusinessModel(Model model, Bonuses bonuses, Currency currency, ProductMix pMix, Chronology chronology)
    {
        return new BusinessModel(model, bonuses, currency, pMix, chronology);
    }
    
    /**
     * Gets a new instance of the business model.
     * 
     * @param model Cannot be null.
     * @param bonuses Country specific bonuses.
     * @param currency Country specific currency definition.
     * @param pMix Country specific product mix.
     * @param chronology The chronology of this model, i.e. baseline or potential
     * @param obj Cannot be null.
     * @return The new business model, set up from the JSON object.
     */
    public static BusinessModel buildBusinessModel(Model model, Bonuses bonuses, Currency currency, ProductMix pMix, Chronology chronology, JSONObject obj)
    {
        BusinessModel rtrn = new BusinessModel(model, bonuses, currency, pMix, chronology);
        rtrn.setFromJSON(obj);
        return rtrn;
    }
    
    /**
     * Sets up the business level wrapper methods for this business model instance.
     * 
     * @param obj The JSON representation of the business model.
     */
    public void setFromJSON(JSONObject obj)
    {
        try
        {
            // All three parts are rebuilt from the parent model. Any failure, such as a missing
            // key, surfaces as IllegalArgumentException with the cause attached; parts assigned
            // before the failing step keep their new values.
            this.ibo = new IBO(model, JSONUtils.getObject(obj, "ibo"));
            this.legs = new Legs(model, JSONUtils.getArray(obj, "legs"));
            this.productMix = ProductMix.buildProductMix(model, Controller.getResources(), JSONUtils.getArray(obj, "productMix"));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Could not build model business.", e);
        }
    }
    
    /**
     * Gets a JSON representation of the business model.
     * 
     * @return Should never be null.
     * @throws JSONException Upon failure.
     */
    public JSONObject saveToJSON() throws JSONException
    {
        // Writes the same three keys that setFromJSON reads. Chronology, bonuses and currency are
        // not saved and must be supplied again when rebuilding.
        JSONObject rtrn = new JSONObject();
        rtrn.put("ibo", ibo.saveToJSON());
        rtrn.put("legs", legs.saveToJSON());
        rtrn.put("productMix", productMix.saveToJSON());
        return rtrn;
    }
    
    /**
     * Sets the country specific objects for this business model.
     * 
     * @param bonuses Country specific bonuses.
     * @param currency Country specific currency definition.
     * @param productMix Country specific product mix.
     */
    public void setCountrySpecificObjects(Bonuses bonuses, Currency currency, ProductMix productMix)
    {
        this.bonuses = bonuses;
        this.currency = currency;
        this.productMix = productMix;
    }
    
    /**
     * Returns the weDo model associated to this business model instance.
     * 
     * @return Should never be null.
     */
    public Model getModel()
    {
        return model;
    }
    
    /** @return instance of Bonus */
    public Bonuses getBonuses()
    {
        return bonuses;
    }
    
    /** @return instance of Currency */
    public Currency getCurrency()
    {
        return currency;
    }
    
    /** @return The chronology of this business model.*/
    public Chronology getChronology()
    {
        return this.chronology;
    }
    
    /** @return the structure's ibo object. */
    public IBO getIBO()
    {
        return ibo;
    }
    
    /** @return the structure's legs object. */
    public Legs getLegs()
    {
        return legs;
    }
    
    /** @return the structure's products object. */
    public ProductMix getProductMix()
    {
        return productMix;
    }
    
    /*--------------------------------------------------------------------------
        Properties and calculations
    --------------------------------------------------------------------------*/
    /** @return The entire structure's total personal volume. */
    public PreciseNumber getTotalPV()
    {
        PreciseNumber totalPV = ibo.getTotalPV();
        
        // With no legs, the total is the IBO's PV alone.
        for(Leg leg : legs.getLegs())
            totalPV = totalPV.add(leg.getTotalPV());
        
        return totalPV;
    }
    
    /** @return The entire structure's group volume (legs of 7500 PV or more are excluded). */
    public PreciseNumber getGroupPV()
    {
        PreciseNumber totalPV = ibo.getTotalPV();
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber legPV = leg.getTotalPV();
            
            // A leg is dropped from group PV once asInt of its PV reaches 7500. Legs below that
            // still count.
            if(legPV.asInt() < 7500)
                totalPV = totalPV.add(legPV);
        }
        
        return totalPV;
    }
    
    /** @return The entire structure's total bonus volume (including the 'All' leg exclusion defined by the relationship groups bonus earning object). */
    public PreciseNumber getTotalBonusPV()
    {
        PreciseNumber totalPV = ibo.getTotalPV();
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber legPV = leg.getTotalPV();
            
            // The threshold comes from the "All" bonus entry and is compared at full precision
            // with a strict less-than. getGroupPV instead compares asInt values against a fixed
            // 7500.
            if(legPV.compareTo(bonuses.getBonus("All").pv) < 0)
                totalPV = totalPV.add(legPV);
        }
        
        return totalPV;
    }
    
    /** @return The entire structure's total business volume (BV). */
    public PreciseNumber getTotalBV()
    {        
        // BV = ratio × total PV; with a ratio of 2.5 and a total PV of 1000, this gives 2500.
        return getBVPVRatio().multiply(getTotalPV());
    }
    
    /** @return The entire structure's group business volume (BV). */
    public PreciseNumber getGroupBV()
    {
        return getBVPVRatio().multiply(getGroupPV());
    }
    
    /**
     * Gets the potential difference between this business model (potential) and the business model's baseline for
     * the provided leg's differential money earned.
     * 
     * @param potentialLeg Cannot be null.
     * @return The potential money difference between the two chronologies.
     */
    public PreciseNumber getPotentialLegDifferential(Leg potentialLeg)
    {
        // A null leg is rejected at the start, before the baseline is consulted.
        if(potentialLeg == null)
            throw new IllegalArgumentException("potentialLeg must not be null.");
        
        PreciseNumber potentialLegTotalBonus;
        
        if(chronology == Chronology.BASELINE)
            potentialLegTotalBonus = PreciseNumberFactory.zero();
        else
        {
            // The potential leg is priced with this model's ratio and IBO percent, and the
            // baseline leg with the baseline's own, so the result is the change in that leg's
            // differential money. A leg not in the baseline counts its whole bonus as gain.
            PreciseNumber potentialBVPVRatio = getBVPVRatio();
            PreciseNumber potentialIBOBonusPercent = getIBOBonusPercent();
            PreciseNumber potentialLegBonusPercent = bonuses.getBonusPercent(potentialLeg.getTotalPV());
            PreciseNumber potentialLegDifferentialPercent = bonuses.getDifferentialPercent(potentialIBOBonusPercent, potentialLegBonusPercent);
            potentialLegTotalBonus = bonuses.getLegTotalBonus(potentialLegDifferentialPercent, potentialLeg.getTotalBV(potentialBVPVRatio));
            
            // subtract the baseline leg's differential if the leg exists in the baseline.
            BusinessModel baselineBusinessModel = model.getBaseline();
            Leg baselineLeg = baselineBusinessModel.legs.getLeg(potentialLeg.getID());
            
            if(baselineLeg != null)
            {
                PreciseNumber baselineBVPVRatio = baselineBusinessModel.getBVPVRatio();
                PreciseNumber baselineIBOBonusPercent = baselineBusinessModel.getIBOBonusPercent();
                PreciseNumber baselineLegBonusPercent = baselineBusinessModel.bonuses.getBonusPercent(baselineLeg.getTotalPV());
                PreciseNumber baselineLegDifferentialPercent = baselineBusinessModel.bonuses.getDifferentialPercent(baselineIBOBonusPercent, baselineLegBonusPercent);
                PreciseNumber baselineLegTotalBonus = baselineBusinessModel.bonuses.getLegTotalBonus(baselineLegDifferentialPercent, baselineLeg.getTotalBV(baselineBVPVRatio));
                potentialLegTotalBonus = potentialLegTotalBonus.subtract(baselineLegTotalBonus);
            }
        }
        
        return potentialLegTotalBonus;
    }
    
    /**
     * Gets the additional 150pv circles for the provided leg.
     * 
     * @param potentialLeg Cannot be null.
     * @return The potential number of additional circles for leg.
     */
    public PreciseNumber getPotentialLegAdditional150PVCircles(Leg potentialLeg)
    {
        // A null leg is rejected at the start, before the baseline is consulted.
        if(potentialLeg == null)
            throw new IllegalArgumentException("potentialLeg must not be null.");
        
        PreciseNumber rtrn;
        
        if(chronology == Chronology.BASELINE)
            rtrn = PreciseNumberFactory.zero();
        else
        {
            BusinessModel baselineBusinessModel = model.getBaseline();
            Leg baselineLeg = baselineBusinessModel.legs.getLeg(potentialLeg.getID());
            
            // this is a brand new leg
            if(baselineLeg == null)
                rtrn = potentialLeg.getTotalPV().divide("150");
            else // this is a baselined leg so subtract and figure growth in circles
                rtrn = potentialLeg.getTotalPV().subtract(baselineLeg.getTotalPV()).divide("150");
            
            rtrn.setScale(0, RoundingMode.CEILING);
        }
        
        return rtrn;
    }
    
    /** @return The total number of 'new' legs that qualify for this fiscal year. */
    public PreciseNumber getTotalNewLegThisFiscalYear()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        
        switch(chronology)
        {
            case BASELINE:
                
                for(Leg leg : legs.getLegs())
                    if(leg.isNewLegThisFiscalYear())
                        total = total.add("1");
                
                break;

            case POTENTIAL:
                
                for(Leg leg : legs.getLegs())
                {
                    // find the same leg in the baseline business model (if it exists)
                    Leg baselineLeg = model.getBaseline().getLegs().getLegByID(leg.getID());
                    
                    // A leg missing from the baseline is treated as not flagged and as having zero
                    // baseline PV.
                    boolean baselineNewLegThisFiscalYear = (baselineLeg != null) ? baselineLeg.isNewLegThisFiscalYear() : false;
                    PreciseNumber baselineTotalPV =   (baselineLeg != null) ? baselineLeg.getTotalPV() : PreciseNumberFactory.zero();
                    
                    // Java binds && tighter than ||, so this reads as: flagged new in the
                    // baseline, OR (below 7500 in the baseline AND at least 7500 now AND not
                    // platinum in leg). A leg absent from the baseline counts as zero PV and not
                    // flagged, so a brand new potential leg of 7500 or more without a platinum
                    // counts as new.
                    if(baselineNewLegThisFiscalYear || baselineTotalPV.asInt() < 7500 && leg.getTotalPV().asInt() >= 7500 && !leg.isPlatinumInLeg())
                        total = total.add("1");
                }
                
                break;
        }
        
        return total;
    }
    
    /** @return The total number of 'new' legs that qualified last fiscal year. */
    public PreciseNumber getTotalNewLegLastFiscalYear()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        
        switch(chronology)
        {
            case BASELINE:
                
                for(Leg leg : legs.getLegs())
                    if(leg.isNewLegLastFiscalYear())
                        total = total.add("1");
                
                break;

            case POTENTIAL:
                for(Leg leg : legs.getLegs())
                {
                    Leg baselineLeg = model.getBaseline().getLegs().getLegByID(leg.getID());

                    // A potential model only copies the baseline's last-year flag. Legs that exist
                    // only in the potential model never count.
                    if(baselineLeg != null && baselineLeg.isNewLegLastFiscalYear())
                        total = total.add("1");
                }
                
                break;
        }        
        
        return total;
    }
    
    /** @return The current total months this business model can qualify for this year (used to determine q12 value). */
    public PreciseNumber getTotalMonthsLegsCanQualify()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        
        // Each leg with asInt PV of at least 7500 adds 12 months; 3 such legs give 36.
        for(Leg leg : legs.getLegs())        
            if(leg.getTotalPV().asInt() >= 7500)
                total = total.add("12");
        
        return total;
    }
    
    /** @return The current total months this business model has already qualified in for last year  (used to determine q12 value). */
    public PreciseNumber getTotalMonthsLegsQualifiedLastYear()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        
        // Legs new this fiscal year are left out, so only legs that already qualified last year
        // add 12 months each.
        for(Leg leg : legs.getLegs())
            if( !leg.isNewLegThisFiscalYear()  && leg.getTotalPV().asInt() >= 7500)
                total = total.add("12");
        
        return total;
    }
    
    /** @return The IBO's bonus percentage (i.e. the IBO's differential bonus percent). */
    public PreciseNumber getIBOBonusPercent()
    {
        return bonuses.getBonusPercent(getTotalPV());
    }
    
    /** @return The BV PV ratio used to control all system BV quantities (PV*BVPVRatio=BV). */
    public PreciseNumber getBVPVRatio()
    {
        // Only the IBO's own PV sets the money spent and thus the ratio. The same ratio is then
        // applied to every leg's PV, so raising the IBO's PV can change every leg's BV.
        PreciseNumber totalPV = ibo.getTotalPV();
        PreciseNumber totalMoneySpent = productMix.getTotalMoneySpent(totalPV);
        
        return productMix.getBVPVRatio(totalMoneySpent);
    }
    
    /** @return The IBO's differential BV amount. */
    public PreciseNumber getTotalDifferentialBV()
    {
        PreciseNumber iboBonusPercent = getIBOBonusPercent();
        PreciseNumber iboBV = ibo.getTotalBV(getBVPVRatio());
        // The IBO's own term passes its bonus percent as both percents; each leg below passes the
        // IBO percent and the leg's own percent.
        PreciseNumber differentialBV = bonuses.getDifferentialBV(iboBonusPercent, iboBonusPercent, iboBV);
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber legBonusPercent = bonuses.getBonusPercent(leg.getTotalPV());
            PreciseNumber legDifferentialBV = bonuses.getDifferentialBV(iboBonusPercent, legBonusPercent, leg.getTotalBV(getBVPVRatio()));
            differentialBV = differentialBV.add(legDifferentialBV);
        }
        
        return differentialBV;
    }
    
    /** @return The IBO's total differential bonus money amount. */
    public PreciseNumber getTotalBonus()
    {
        return bonuses.getTotalBonus(getIBOBonusPercent(), getTotalBV());
    }
    
    /** @return The sum of each leg's differential bonus money earned totaled together. */
    public PreciseNumber getTotalLegTotalBonus()
    {
        PreciseNumber legTotalBonus = PreciseNumberFactory.zero();
        PreciseNumber iboBonusPercent = getIBOBonusPercent();
        PreciseNumber BVPVRatio = getBVPVRatio();
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber bv = leg.getTotalBV(BVPVRatio);
            PreciseNumber bonusPercent = bonuses.getBonusPercent(leg.getTotalPV());
            PreciseNumber differentialBonusPercent = bonuses.getDifferentialPercent(iboBonusPercent, bonusPercent);
            legTotalBonus = legTotalBonus.add(bonuses.getTotalBonus(differentialBonusPercent, bv));
        }
        
        return legTotalBonus;
    }
    
    /** @return The total ruby personal volume for the business model. */
    public PreciseNumber getTotalRubyPV()
    {
        PreciseNumber rubyPV = bonuses.getIBORubyPV(ibo.getTotalPV());
        
        for(Leg leg : legs.getLegs())
            rubyPV = rubyPV.add(bonuses.getLegRubyPV(leg.getTotalPV(), leg.isPlatinumInLeg(), leg.isNewLegThisFiscalYear(), leg.isNewLegLastFiscalYear()));
        
        return rubyPV;
    }
    
    /**
     * @return The business's year one volume, basically the volume counted this year excluding all qualifying new legs this year.
     * Note that this returns 0 when there are no new legs this year.
     */
    public PreciseNumber getTotalYearOneVolume()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        PreciseNumber newLegsThisFiscalYear = getTotalNewLegThisFiscalYear();
        
        // Year one volume stays zero unless at least one leg counts as new this fiscal year; only
        // then are the IBO's ruby PV and the non-new legs summed.
        if(newLegsThisFiscalYear.asInt() >= 1)
        {
            total = bonuses.getIBORubyPV(ibo.getTotalPV());
            
            switch(chronology)
            {
                case BASELINE:
                    
                    for(Leg leg : legs.getLegs())
                        if( !leg.isNewLegThisFiscalYear())
                            total = total.add(bonuses.getLegRubyPV(leg.getTotalPV(), leg.isPlatinumInLeg(), leg.isNewLegThisFiscalYear(), leg.isNewLegLastFiscalYear()));

                    break;

                case POTENTIAL:
                    
                    for(Leg leg : legs.getLegs())
                    {
                        // find the same leg in the baseline business model (if it exists)
                        Leg baselineLeg = model.getBaseline().getLegs().getLegByID(leg.getID());

                        boolean  baselineNewLegiscalYear = baselineLeg != null ? baselineLeg.isNewLegThisFiscalYear() : false;
                        PreciseNumber baselineTotalPV =         baselineLeg != null ? baselineLeg.getTotalPV()            : PreciseNumberFactory.zero();
                        
                        // This test is the exact negation of the new-leg test in
                        // getTotalNewLegThisFiscalYear, so every potential leg is either counted
                        // as a new leg there or has its ruby PV added here, never both. Change the
                        // two together.
                        if( !baselineNewLegiscalYear  && (baselineTotalPV.asInt() >= 7500 || leg.getTotalPV().asInt() < 7500 || leg.isPlatinumInLeg()))
                            total = total.add(bonuses.getLegRubyPV(leg.getTotalPV(), leg.isPlatinumInLeg(), leg.isNewLegThisFiscalYear(), leg.isNewLegLastFiscalYear()));
                    }

                    break;
            }
        }
        
        return total;
    }
    
    /** 
     * @return The business's year two volume, basically the volume counted this year excluding the legs that were new last year
     * (when there are any).
     */
    public PreciseNumber getTotalYearTwoVolume()
    {
        // The IBO's ruby PV is always included, so with no legs new last year the result is the
        // IBO's ruby PV alone, not zero as in getTotalYearOneVolume.
        PreciseNumber total = bonuses.getIBORubyPV(ibo.getTotalPV());
        PreciseNumber newLegsLastFiscalYear = getTotalNewLegLastFiscalYear();
        
        if(newLegsLastFiscalYear.asInt() >= 1)
        {
            for(Leg leg : legs.getLegs())
                if( !leg.isNewLegLastFiscalYear())
                    total = total.add(bonuses.getLegRubyPV(leg.getTotalPV(), leg.isPlatinumInLeg(), leg.isNewLegThisFiscalYear(), leg.isNewLegLastFiscalYear()));
        }
        
        return total;
    }
    
    /** @return The ruby business volume for the business model. */
    public PreciseNumber getTotalRubyBV()
    {
        PreciseNumber BVPVRatio = getBVPVRatio();
        PreciseNumber rubyBV = bonuses.getRubyBV(bonuses.getIBORubyPV(ibo.getTotalPV()), BVPVRatio);
        
        for(Leg leg : legs.getLegs())
            rubyBV = rubyBV.add(bonuses.getRubyBV(bonuses.getLegRubyPV(leg.getTotalPV(), leg.isPlatinumInLeg(), leg.isNewLegThisFiscalYear(), leg.isNewLegLastFiscalYear()), BVPVRatio));
        
        return rubyBV;
    }
    
    /** @return The total number of legs that incent the new incentive bonus. */
    public PreciseNumber getTotalLegsWithNewIBOIncentiveBonus()
    {
        PreciseNumber legsTotal = PreciseNumberFactory.zero();
        
        for(Leg leg : legs.getLegs())
            legsTotal = legsTotal.add(bonuses.getLegNewIBOIncentiveBonus(leg.isQualifier50()));
        
        return legsTotal;
    }
    
    /** @return The total number of 200 legs. */
    public PreciseNumber getTotal200Legs()
    {
        PreciseNumber legsTotal = PreciseNumberFactory.zero();
        
        for(Leg leg : legs.getLegs())
            legsTotal = legsTotal.add(bonuses.get200LegsLeg(leg.isQualifier200()) ? PreciseNumberFactory.one() : PreciseNumberFactory.zero());
        
        return legsTotal;
    }
    
    /** @return The total leadership PV from downline (leadership). */
    public PreciseNumber getTotalLeadershipPVFromDownline()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        
        for(Leg leg : legs.getLegs())
            total = total.add(bonuses.getLeadershipPVFromDownline(leg.getTotalPV()));
        
        return total;
    }
    
    /** @return The total leadership bv from downline (leadership.) */
    public PreciseNumber getTotalLeadershipBVFromDownline()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        PreciseNumber BVPVRatio = getBVPVRatio();
        
        for(Leg leg : legs.getLegs())
            total = total.add(bonuses.getLeadershipBVFromDownline(leg.getTotalPV(), leg.getTotalBV(BVPVRatio)));
        
        return total;
    }
    
    /** @return The total leadership money from downline (leadership) */
    public PreciseNumber getTotalLeadershipMoneyFromDownline()
    {
        PreciseNumber total = PreciseNumberFactory.zero();
        PreciseNumber BVPVRatio = getBVPVRatio();
        
        for(Leg leg : legs.getLegs())
            total = total.add(bonuses.getLeadershipMoneyFromDownline(leg.getTotalPV(), leg.getTotalBV(BVPVRatio)));
        
        return total;
    }
    
    /** @return The total side volume pv for the business model (leadership). */
    public PreciseNumber getTotalSideVolumePV()
    {
        PreciseNumber sideVolumePV = bonuses.getIBOSideVolumePV(ibo.getTotalPV());
        
        for(Leg leg : legs.getLegs())
            sideVolumePV = sideVolumePV.add(bonuses.getLegSideVolumePV(leg.getTotalPV()));
        
        return sideVolumePV;
    }
    
    /** @return The total side volume bv for the business model (leadership). */
    public PreciseNumber getTotalSideVolumeBV()
    {
        PreciseNumber BVPVRatio = getBVPVRatio();
        PreciseNumber sideVolumeBV = bonuses.getIBOSideVolumeBV(ibo.getTotalBV(BVPVRatio));
        
        for(Leg leg : legs.getLegs())
            sideVolumeBV = sideVolumeBV.add(bonuses.getLegSideVolumeBV(leg.getTotalPV(), leg.getTotalBV(BVPVRatio)));
        
        return sideVolumeBV;
    }
    
    /** @return The total leadership bonus earned from the totaling side volumes legs. */
    public PreciseNumber getTotalLeadershipBonusFromUpline()
    {
        PreciseNumber BVPVRatio = getBVPVRatio();
        PreciseNumber iboSideVolumeBV = bonuses.getIBOSideVolumeBV(ibo.getTotalBV(BVPVRatio));
        PreciseNumber leadershipBonus = bonuses.getLeadershipBonusFromUpline(iboSideVolumeBV, BVPVRatio);
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber legSideVolumeBV = bonuses.getLegSideVolumeBV(leg.getTotalPV(), leg.getTotalBV(BVPVRatio));
            leadershipBonus = leadershipBonus.add(bonuses.getLeadershipBonusFromUpline(legSideVolumeBV, BVPVRatio));
        }
        
        return leadershipBonus;
    }
    
    /** @return The total leg leadership minimum guarantee or generated (leadership). */
    public PreciseNumber getTotalLegLeadershipMinimumGauranteeOrGenerated()
    {
        PreciseNumber BVPVRatio = getBVPVRatio();
        PreciseNumber totalLeadership = PreciseNumberFactory.zero();
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber bonusPercent = bonuses.getBonusPercent(leg.getTotalPV());
            PreciseNumber leadershipMoneyFromDownline = bonuses.getLeadershipMoneyFromDownline(leg.getTotalPV(), leg.getTotalBV(BVPVRatio));
            totalLeadership = totalLeadership.add(bonuses.getLegLeadershipMinimumGauranteeOrGenerated(bonusPercent, leadershipMoneyFromDownline));
        }
        
        return totalLeadership;
    }
    
    /** @return The total number of legs hitting the leadership minimum. */
    public PreciseNumber getTotalLegHitMin()
    {
        PreciseNumber BVPVRatio = getBVPVRatio();
        PreciseNumber totalLegHitMin = PreciseNumberFactory.zero();
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber bonusPercent = bonuses.getBonusPercent(leg.getTotalPV());
            PreciseNumber leadershipMoneyFromDownline = bonuses.getLeadershipMoneyFromDownline(leg.getTotalPV(), leg.getTotalBV(BVPVRatio));
            PreciseNumber minGuaranteeOrGenerated = bonuses.getLegLeadershipMinimumGauranteeOrGenerated(bonusPercent, leadershipMoneyFromDownline);
            totalLegHitMin = totalLegHitMin.add(bonuses.getHitMin(minGuaranteeOrGenerated));
        }
        
        return totalLegHitMin;
    }
    
    /** @return The total biz monthly depth per leg. */
    public PreciseNumber getTotalLegMonthlyDepth()
    {
        PreciseNumber totalLegMonthlyDepth = PreciseNumberFactory.zero();
        PreciseNumber BVPVRatio = getBVPVRatio();
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber legMonthlyDepth = bonuses.getLegMonthlyDepth(leg.getTotalBV(BVPVRatio));
            totalLegMonthlyDepth = totalLegMonthlyDepth.add(legMonthlyDepth);
        }
        
        return totalLegMonthlyDepth;
    }
    
    /** @return The total retail pay back that the IBO earned, whether qualified or not. */
    public PreciseNumber getTotalRetailEarned()
    {
        PreciseNumber totalPV = ibo.getTotalPV();
        PreciseNumber totalMoneySpent = productMix.getTotalMoneySpent(totalPV);
        
        return productMix.getTotalRetailEarned(totalMoneySpent, ibo.getRetailPV(), totalPV);
    }
    
    /** @return The total retail potential the IBO has in their potential. */
    public PreciseNumber getRetailPotential()
    {
        // Retail earnings count toward potential only when the IBO charges retail profit;
        // otherwise zero.
        return ( !ibo.isChargesRetailProfit()) ? PreciseNumberFactory.zero() : getTotalRetailEarned();
    }
    
    /** @return The total fast track and fast track plus bonus. */
    public PreciseNumber getFastTrackBonus()
    {
        PreciseNumber totalFastTrackBonus = PreciseNumberFactory.zero();        
        
        PreciseNumber iboNewIncentiveBonus = bonuses.getIBONewIBOIncentiveBonus(ibo.isQualifier50(), ibo.getVintage().ordinal(), ibo.getRetailPV(), ibo.getTotalPV());
        totalFastTrackBonus = totalFastTrackBonus.add(iboNewIncentiveBonus);
        
        PreciseNumber totalLegsWithNewIboIncentiveBonus = getTotalLegsWithNewIBOIncentiveBonus();
        totalFastTrackBonus = totalFastTrackBonus.add(bonuses.getFastTrackBonus(ibo.isQualifier50(), ibo.getVintage(), totalLegsWithNewIboIncentiveBonus));
        
        PreciseNumber total200Legs = getTotal200Legs();
        totalFastTrackBonus = totalFastTrackBonus.add(bonuses.getFastTrackPlusBonus(total200Legs, ibo.getRetailPV(), ibo.getTotalPV()));
        
        return totalFastTrackBonus;
    }
    
    /** @return The IBO personal performance bonus earned. */
    public PreciseNumber getPersonalPerformanceBonus()
    {
        PreciseNumber bonusPercent = bonuses.getBonusPercent(getTotalPV());
        PreciseNumber BVPVRatio = getBVPVRatio();
        
        return bonuses.getPersonalBonus(bonusPercent, ibo.getTotalBV(BVPVRatio));
    }
    
    /** @return The IBO differential performance bonus earned. */
    public PreciseNumber getDifferentialPerformanceBonus()
    {
        PreciseNumber BVPVRatio = getBVPVRatio();
        
        // The total bonus uses the whole structure's BV. The IBO's and each leg's personal bonuses
        // are then passed so getDifferentialEarned can work out the IBO's share.
        PreciseNumber bonusPercent = bonuses.getBonusPercent(getTotalPV());
        PreciseNumber totalBonus = bonuses.getTotalBonus(bonusPercent, getTotalBV());
        PreciseNumber totalLegPersonalBonus = PreciseNumberFactory.zero();
        
        for(Leg leg : legs.getLegs())
        {
            PreciseNumber legBonusPercent = bonuses.getBonusPercent(leg.getTotalPV());
            PreciseNumber totalBV = leg.getTotalBV(BVPVRatio);
            totalLegPersonalBonus = totalLegPersonalBonus.add(bonuses.getPersonalBonus(legBonusPercent, totalBV));
        }
        
        PreciseNumber personalBonus = bonuses.getPersonalBonus(bonusPercent, ibo.getTotalBV(BVPVRatio));
        PreciseNumber differentialEarned = bonuses.getDifferentialEarned(ibo.getRetailPV(), totalBonus, totalLegPersonalBonus, personalBonus);
        
        return differentialEarned;
    }
    
    /** @return The IBO platinum plus elite bonus. From sapphire up, the BV is halved unless there is q growth. */
    public PreciseNumber getPlatinumPlusEliteBonus()
    {
        PreciseNumber totalRubyPV = getTotalRubyPV();
        PreciseNumber totalRubyBV = getTotalRubyBV();
        PreciseNumber bvMultiplier = PreciseNumberFactory.one();
        
        PreciseNumber qGrowth = PreciseNumberFactory.zero();
        
        // Compares enum ordinals, so this depends on the declaration order of IBO.BusinessLevel;
        // reordering the levels changes who is treated as sapphire or above.
        if(ibo.getHighestBusinessLevel().ordinal() >= IBO.BusinessLevel.SAPPHIRE.ordinal())
        {
            // In baseline chronology qGrowth stays zero, so a baseline business at sapphire or
            // above always has its ruby BV halved; only a potential model with positive growth
            // keeps the full multiplier of 1.
            if(chronology == Chronology.POTENTIAL)
                qGrowth = getQGrowth();
            
            if(qGrowth.asDouble() <= 0)        
                bvMultiplier = PreciseNumberFactory.build("0.5");
            else
                bvMultiplier = PreciseNumberFactory.one();
        }
        
        return bonuses.getTotalPlatinumPlusEliteBonus(totalRubyPV, totalRubyBV, bvMultiplier);
    }
    
    /** @return The IBO ruby bonus. */
    public PreciseNumber getRubyBonus()
    {
        PreciseNumber totalRubyPV = getTotalRubyPV();
        PreciseNumber totalRubyBV = getTotalRubyBV();
        
        return bonuses.getRubyMultiplier(totalRubyPV, totalRubyBV);
    }
    
    /** @return The IBO depth bonus. */
    public PreciseNumber getDepthBonus()
    {
        PreciseNumber totalLegHitMin = getTotalLegHitMin();
        PreciseNumber depthBonus = PreciseNumberFactory.zero();
        
        // The depth bonus is paid only when at least 3 legs hit the leadership minimum; below that
        // it is zero.
        if(totalLegHitMin.asInt() >= 3)
            depthBonus = getTotalLegMonthlyDepth();
        
        return depthBonus;
    }
    
    /** @return The IBO leadership bonus. */
    public PreciseNumber getLeadershipBonus()
    {
        PreciseNumber totalLeadershipBonusFromUpline = getTotalLeadershipBonusFromUpline();
        PreciseNumber totalLeadershipMoneyFromDownline = getTotalLeadershipMoneyFromDownline();
        PreciseNumber totalSideVolumePV = getTotalSideVolumePV();
        PreciseNumber totalHitMinLegs = getTotalLegHitMin();
        PreciseNumber leadershipBonus = bonuses.getLeadershipBonus(totalLeadershipBonusFromUpline, totalLeadershipMoneyFromDownline);
        PreciseNumber leadershipBonusFromQualifiedLegs = bonuses.getLeadershipBonusQualifiedLegs(totalSideVolumePV, totalHitMinLegs);
        PreciseNumber bonus = PreciseNumberFactory.zero();
        
        PreciseNumber iboBonusPercent = getIBOBonusPercent();
        
        // All three must hold: IBO bonus percent of at least 0.25, a leadership bonus above zero,
        // and a bonus from qualified legs above zero. Otherwise zero is returned.
        if(iboBonusPercent.asDouble() >= 0.25 && leadershipBonus.asInt() > 0 && leadershipBonusFromQualifiedLegs.asInt() > 0)
            bonus = leadershipBonus;
        
        return bonus;
    }
    
    /**
     * Gets the ibo's potential first time cash award (if qualified). Note, when in potential mode this will take
     * into consideration the baseline potential award. The annual bonus objects when in potential will cut the
     * potential award in half if previously awarded in baseline.
     * 
     * @param award Cannot be null.
     * @return Null will be returned if an award was not earned. Otherwise instance.
     */
    public Bonuses.AnnualBonus getAnnualFirstTimeCashAward(IBO.BusinessLevel award)
    {
        PreciseNumber totalLegHitMin = getTotalLegHitMin();
        Bonuses.AnnualBonus rtrn = null;
        boolean previousAward = false;
        
        if(chronology == Chronology.POTENTIAL)
        {
            // Asks the baseline for the same award to learn whether it was already earned there.
            // The baseline never recurses, because only potential chronology takes this branch, so
            // the recursion is one level deep.
            if(model.getBaseline().getAnnualFirstTimeCashAward(award) != null)
                previousAward = true;
            else
                previousAward = false;
        }
        
        switch(award)
        {
            case GOLD:

                // Bound as: at least 2 legs at the minimum, OR (at least 1 such leg AND bonus PV
                // of at least 2500), OR bonus PV of at least 7500. The IBO must not yet be above
                // BELOW_PLATINUM.
                if(ibo.getHighestBusinessLevel().ordinal() <= IBO.BusinessLevel.BELOW_PLATINUM.ordinal() && (totalLegHitMin.asInt() >= 2 || totalLegHitMin.asInt() >= 1 && getTotalBonusPV().asInt() >= 2500 || getTotalBonusPV().asInt() >= 7500))
                {
                    if(chronology == Chronology.POTENTIAL)
                    {
                        Bonuses.AnnualBonus aBonus = new Bonuses.AnnualBonus(bonuses.getFirstTimeCashAward(award));
                        
                        // An award already earned in the baseline is paid at half value in the
                        // potential model.
                        if(previousAward)
                            aBonus.bonus = aBonus.bonus.multiply("0.5");
                        
                        rtrn = aBonus;
                    }
                    else
                        rtrn = bonuses.getFirstTimeCashAward(award);
                }

                break;
                
            case PLATINUM:
            case FOUNDERS_PLATINUM:  
                
                if(ibo.getHighestBusinessLevel().ordinal() <= IBO.BusinessLevel.BELOW_PLATINUM.ordinal() && (totalLegHitMin.asInt() >= 2 || totalLegHitMin.asInt() >= 1 && getTotalBonusPV().asInt() >= 2500 || getTotalBonusPV().asInt() >= 7500))
                {
                    if(chronology == Chronology.POTENTIAL)
                    {
                        Bonuses.AnnualBonus aBonus = new Bonuses.AnnualBonus(bonuses.getFirstTimeCashAward(award));
                        
                        if(previousAward)
                            aBonus.bonus = aBonus.bonus.multiply("0.5");
                        
                        rtrn = aBonus;
                    }
                    else
                        rtrn = bonuses.getFirstTimeCashAward(award);
                }

                break;
                
            case SAPPHIRE:
            case FOUNDERS_SAPPHIRE:  
                
                // Bound as: at least 3 legs at the minimum, OR (at least 2 such legs AND bonus PV
                // of at least 2500), for IBOs not above PLATINUM.
                if(ibo.getHighestBusinessLevel().ordinal() <= IBO.BusinessLevel.PLATINUM.ordinal() && (totalLegHitMin.asInt() >= 3 || totalLegHitMin.asInt() >= 2 && getTotalBonusPV().asInt() >= 2500))
                {
                    if(chronology == Chronology.POTENTIAL)
                    {
                        Bonuses.AnnualBonus aBonus = new Bonuses.AnnualBonus(bonuses.getFirstTimeCashAward(award));
                        
                        if(previousAward)
                            aBonus.bonus = aBonus.bonus.multiply("0.5");
                        
                        rtrn = aBonus;
                    }
                    else
                        rtrn = bonuses.getFirstTimeCashAward(award);
                }

                break;

            case EMERALD:
            case FOUNDERS_EMERALD: 

                if(ibo.getHighestBusinessLevel().ordinal() <= IBO.BusinessLevel.SAPPHIRE.ordinal() && totalLegHitMin.asInt() >= 3)
                {
                    if(chronology == Chronology.POTENTIAL)
                    {
                        Bonuses.AnnualBonus aBonus = new Bonuses.AnnualBonus(bonuses.getFirstTimeCashAward(award));
                        
                        if(previousAward)
                            aBonus.bonus = aBonus.bonus.multiply("0.5");
                        
                        rtrn = aBonus;
                    }
                    else
                        rtrn = bonuses.getFirstTimeCashAward(award);
                }

                break;

            case DIAMOND:
            case FOUNDERS_DIAMOND: 

                if(ibo.getHighestBusinessLevel().ordinal() <= IBO.BusinessLevel.EMERALD.ordinal() && totalLegHitMin.asInt() >= 6)
                {
                    if(chronology == Chronology.POTENTIAL)
                    {
                        Bonuses.AnnualBonus aBonus = new Bonuses.AnnualBonus(bonuses.getFirstTimeCashAward(award));
                        
                        if(previousAward)
                            aBonus.bonus = aBonus.bonus.multiply("0.5");
                        
                        rtrn = aBonus;
                    }
                    else
                        rtrn = bonuses.getFirstTimeCashAward(award);
                }

                break;
        }
        
        // setYear is called on a new AnnualBonus built from rtrn, not on the object that
        // getFirstTimeCashAward returned. Potential chronology sets it to false when the baseline
        // already held the award; baseline always sets it to true.
        if(rtrn != null)
        {
            rtrn = new Bonuses.AnnualBonus(rtrn);
            
            if(chronology == Chronology.POTENTIAL)
                rtrn.setYear(previousAward ? false : true);
            else
                rtrn.setYear(true);
        }
        
        return rtrn;
    }
    
    /** @return The IBO q711 bonus, if they are eligible. */
    public Bonuses.AnnualBonus getAnnualQ711Bonus()
    {
        PreciseNumber newLegsThisFiscalYear = getTotalNewLegThisFiscalYear();
        PreciseNumber newLegsLastFiscalYear = getTotalNewLegLastFiscalYear();
        PreciseNumber totalRubyPV = getTotalRubyPV();
        
        return (ibo.getHighestBusinessLevel().ordinal() < IBO.BusinessLevel.PLATINUM.ordinal() && (totalRubyPV.asInt() >= 7500  || totalRubyPV.asInt() >= 4000 && (newLegsThisFiscalYear.asInt() >= 1 || newLegsLastFiscalYear.asInt() >= 1))) ?
                bonuses.getQ7Q11Bonus(0) : null;
    }
    
    /** @return The Ibo q12 annual bonus if eligible. */
    public Bonuses.Q12Bonus getAnnualQ12Bonus()
    {
        PreciseNumber monthsLegsCanQualify = getTotalMonthsLegsCanQualify();
        // The last-year months always come from the baseline model, even when this model is itself
        // the baseline.
        PreciseNumber monthsLegsQualifiedLastYear = model.getBaseline().getTotalMonthsLegsQualifiedLastYear();
        PreciseNumber newLegsThisFiscalYear = getTotalNewLegThisFiscalYear();
        PreciseNumber newLegsLastFiscalYear = getTotalNewLegLastFiscalYear();
        PreciseNumber totalRubyPV = getTotalRubyPV();
        
        if(totalRubyPV.asInt() >= 7500  || totalRubyPV.asInt() >= 4000 && (newLegsThisFiscalYear.asInt() >= 1 || newLegsLastFiscalYear.asInt() >= 1))
        {
            // Growth is this model's qualifying months minus the baseline's months qualified last
            // year. For example, 4 legs at 7500 PV or more now (48) against 2 legs that qualified
            // last year (24) gives 24.
            int growth = monthsLegsCanQualify.asInt() - monthsLegsQualifiedLastYear.asInt();
            Bonuses.Q12Bonus[] q12Bonuses = bonuses.getQ12Bonuses();
            
            // Scans the tiers from last to first and returns the first one whose growth threshold
            // is met, so the tiers must be ordered by ascending growth for the highest reached
            // tier to win. With tiers of 12, 24 and 36 and a growth of 30, the 24 tier is
            // returned.
            for(int x = q12Bonuses.length-1; x >= 0; x--)
                if(growth >= q12Bonuses[x].growth)
                    return q12Bonuses[x];
        }
        
        return null;
    }
    
    /**
     * @return The leader development bonus if qualifed. Note, in baseline chronology mode the stated bonus is cut in half;
     * in potential mode it is cut to a quarter unless the q growth is at least 6.
     */
    public Bonuses.LeaderDevelopmentBonus getAnnualLeaderDevelopmentBonus()
    {
        Bonuses.LeaderDevelopmentBonus modifiedDevBonus = null;
        PreciseNumber  monthsLegsCanQualify      = getTotalMonthsLegsCanQualify();
        PreciseNumber totalRubyPV              = getTotalRubyPV();
        PreciseNumber qGrowth                     = getQGrowth();
        
        Bonuses.LeaderDevelopmentBonus bonus = bonuses.getLeaderDevBonus(monthsLegsCanQualify);
        
        if(bonus != null)
            if(chronology == Chronology.BASELINE && totalRubyPV.asInt() >= 2500)
            {
                modifiedDevBonus = new Bonuses.LeaderDevelopmentBonus(bonus);
                modifiedDevBonus.bonus = modifiedDevBonus.bonus.multiply("0.5");
            }
            else if(chronology == Chronology.POTENTIAL && totalRubyPV.asInt() >= 2500 && qGrowth.asInt() >= 0)
                if(qGrowth.asInt() >= 6)
                    modifiedDevBonus = bonus;
                else if(bonus != null)
                {
                    modifiedDevBonus = new Bonuses.LeaderDevelopmentBonus(bonus);
                    modifiedDevBonus.bonus = modifiedDevBonus.bonus.multiply("0.25");
                }
        
        return modifiedDevBonus;
    }
    
    /** @return The chronologies potential q growth. */
    private PreciseNumber getQGrowth()
    {
        // Each leg at 7500 PV or more adds 12 months. With 5 such legs here (60) and 3 baseline
        // legs qualified last year (36), the growth is 24; it is negative when qualifying legs are
        // lost.
        PreciseNumber monthsLegsCanQualify      = getTotalMonthsLegsCanQualify();
        PreciseNumber monthsLegsQualifiedLastYear = model.getBaseline().getTotalMonthsLegsQualifiedLastYear();
        
        return monthsLegsCanQualify.subtract(monthsLegsQualifiedLastYear);
    }
    
    /**
     * Gets the annual plan bonus for the business.
     */
    public Bonuses.AnnualBonusPlan getAnnualPlanBonus()
    {
        Bonuses.AnnualBonusPlan rtrn = null;
        
        // Only IBOs above BELOW_PLATINUM can get a plan bonus. 6 or more legs at the minimum
        // selects "diamond", 3 to 5 selects "emerald", fewer gives null.
        if(ibo.getHighestBusinessLevel().ordinal() > IBO.BusinessLevel.BELOW_PLATINUM.ordinal())
        {
            int totalLegHitMin = getTotalLegHitMin().asInt();
            
            if(totalLegHitMin >= 6)
                rtrn = bonuses.getPlanBonus("diamond");
            else if(totalLegHitMin >= 3)
                rtrn = bonuses.getPlanBonus("emerald");
        }
        
        return rtrn;
    }
    
    /** @return The monthly bonus objects. */
    public PreciseNumber[] getMonthlyBonuses()
    {
        PreciseNumber[] mBonuses =
            {
                getRetailPotential(),
                getFastTrackBonus(),
                getPersonalPerformanceBonus(),
                getDifferentialPerformanceBonus(),
                getPlatinumPlusEliteBonus(),
                getRubyBonus(),
                getDepthBonus(),
                getLeadershipBonus(),
                PreciseNumberFactory.zero(),
            };
        
        // total is the sum of all the other bonuses
        for(int x = 0; x < mBonuses.length-1; x++)
            mBonuses[mBonuses.length-1] = mBonuses[mBonuses.length-1].add(mBonuses[x]);
        
        return mBonuses;
    }
    
    /** @return The annual bonus objects. */
    public Bonuses.AnnualBonus[] getAnnualBonuses()
    {
        Log.d("Calculating annual bonuses with " + ibo.getVintage() + ", " + ibo.getHighestBusinessLevel());
        // The order is fixed and callers index into it; any entry is null when that bonus was not
        // earned.
        Bonuses.AnnualBonus[] aBonuses =
            {
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.GOLD),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.PLATINUM),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.FOUNDERS_PLATINUM),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.SAPPHIRE),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.FOUNDERS_SAPPHIRE),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.EMERALD),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.FOUNDERS_EMERALD),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.DIAMOND),
                getAnnualFirstTimeCashAward(IBO.BusinessLevel.FOUNDERS_DIAMOND),
                getAnnualQ711Bonus(),
                getAnnualQ12Bonus(),
                getAnnualLeaderDevelopmentBonus(),
            };
        
        return aBonuses;
    }
    
    /*==========================================================================
        Potential information for upsell
    ==========================================================================*/    
    /** @return The potential differential for this business model chronology - should always be zero if this business model is Baseline, otherwise, it should be the potential differential in this business model. */
    public PreciseNumber getPotentialDifferential(Leg potentialLeg)
    {
        PreciseNumber potentialLegTotalBonus;
        
        if(chronology == Chronology.BASELINE)
            potentialLegTotalBonus = PreciseNumberFactory.zero();
        else
        {
            PreciseNumber potentialBVPVRatio = getBVPVRatio();
            PreciseNumber potentialIBOBonusPercent = getIBOBonusPercent();
            PreciseNumber potentialLegBonusPercent = bonuses.getBonusPercent(potentialLeg.getTotalPV());
            PreciseNumber potentialLegDifferentialPercent = bonuses.getDifferentialPercent(potentialIBOBonusPercent, potentialLegBonusPercent);
            potentialLegTotalBonus = bonuses.getLegTotalBonus(potentialLegDifferentialPercent, potentialLeg.getTotalBV(potentialBVPVRatio));
            
            // subtract the baseline leg's differential if the leg exists in the baseline.
            BusinessModel baselineBusinessModel = model.getBaseline();
            Leg baselineLeg = baselineBusinessModel.getLegs().getLegByID(potentialLeg.getID());
            
            if(baselineLeg != null)
            {
                PreciseNumber baselineBVPVRatio = baselineBusinessModel.getBVPVRatio();
                PreciseNumber baselineIBOBonusPercent = baselineBusinessModel.getIBOBonusPercent();
                PreciseNumber baselineLegBonusPercent = baselineBusinessModel.bonuses.getBonusPercent(baselineLeg.getTotalPV());
                PreciseNumber baselineLegDifferentialPercent = baselineBusinessModel.bonuses.getDifferentialPercent(baselineIBOBonusPercent, baselineLegBonusPercent);
                PreciseNumber baselineLegTotalBonus = baselineBusinessModel.bonuses.getLegTotalBonus(baselineLegDifferentialPercent, baselineLeg.getTotalBV(baselineBVPVRatio));
                potentialLegTotalBonus = potentialLegTotalBonus.subtract(baselineLegTotalBonus);
            }
        }
        
        return potentialLegTotalBonus;
    }
    
    /** @return The potential additional 150 PV circles between these two business model chronologies. */
    public PreciseNumber get150PVCircles(Leg potentialLeg)
    {        
        PreciseNumber rtrn;        
        
        if(chronology == Chronology.BASELINE)
            rtrn = PreciseNumberFactory.zero();
        else
        {
            BusinessModel baselineBusinessModel = model.getBaseline();
            Leg baselineLeg = baselineBusinessModel.getLegs().getLegByID(potentialLeg.getID());
            
            // this is a brand new leg
            if(baselineLeg == null)
                rtrn = potentialLeg.getTotalPV().divide("150.0");
            else // this is a baselined leg so subtract and figure growth in circles
                rtrn = potentialLeg.getTotalPV().subtract(baselineLeg.getTotalPV()).divide("150.0");
            
            rtrn.setScale(0, RoundingMode.CEILING);
        }
        
        return rtrn;
    }
    
    /*--------------------------------------------------------------------------
        Inner types
    --------------------------------------------------------------------------*/
    /**
     * The chronologies that a business model can represent, i.e. baseline vs potential.
     */
    public static enum Chronology
    {
        /**
         * Baseline models return zero for every potential-difference method; potential models
         * compare against the parent's baseline.
         */
        BASELINE,
        POTENTIAL;
    }
}
