/*
 * Maps a device model name to drawable resource ids for two pictures: a product image and a
 * circle-text image. Both static methods walk an ordered chain of case-insensitive whole-string
 * comparisons and return on the first hit, so they share no state and need no call order. Most
 * entries accept either the bare model code or the code prefixed with the string resource
 * R.string.Janus, which is why a Context is passed in. The chains are separate, so a model added
 * to one is not seen by the other. On no match, getModelImage falls back to bb_empty while
 * getCircleText returns -1.
 */
package com.ixderia.geeview;

import android.content.Context;

/**
 * Holds no fields; both lookups are static, so an instance has nothing to use.
 */
final public class ModelImage
{
    /**
     * Does no work; nothing in the class needs an instance.
     */
    public ModelImage()
    {
    }

    /**
     * Returns the R.drawable id of the product picture for smodel. Matching is equalsIgnoreCase on
     * the whole string, so "gn200", "GN200" and the R.string.Janus text followed by " GN200" all
     * give bb_gn200, while "GN200 " with a trailing space matches nothing. A null smodel throws
     * NullPointerException at the first comparison. Context is only dereferenced once the three
     * plain literals have failed.
     */
    public static int getModelImage(Context context, String smodel)
    {
        // The first three names are compared as literals only, with no R.string.Janus prefix, so
        // they resolve before any resource lookup.
        if (smodel.equalsIgnoreCase("Runz view"))
        {
            return R.drawable.bb_jch;
        }
        if (smodel.equalsIgnoreCase("Janus Echo"))
        {
            return R.drawable.bb_echo;
        }

        if (smodel.equalsIgnoreCase("Classic Limited"))
        {
            return R.drawable.bb_g3000;
        }
        // Each prefixed check builds the resource string plus a space and the code, calling
        // getString again for every entry. An unmatched name therefore costs one resource lookup
        // per prefixed entry in the chain.
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GN100") ||
                smodel.equalsIgnoreCase("GN100"))
        {
            return R.drawable.bb_gn100;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GN200") ||
                smodel.equalsIgnoreCase("GN200"))
        {
            return R.drawable.bb_gn200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GW200") ||
                smodel.equalsIgnoreCase("GW200"))
        {
            return R.drawable.bb_gw200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GL200") ||
                smodel.equalsIgnoreCase("GL200"))
        {
            return R.drawable.bb_gl200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" DN200") ||
                smodel.equalsIgnoreCase("DN200"))
        {
            return R.drawable.bb_dn200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" V2") ||
                smodel.equalsIgnoreCase("V2"))
        {
            return R.drawable.bb_v3;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" V3") ||
                smodel.equalsIgnoreCase("V3"))
        {
            return R.drawable.bb_v3;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI300") ||
                smodel.equalsIgnoreCase("GI300"))
        {
            return R.drawable.bb_gi300;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GF300K") ||
                smodel.equalsIgnoreCase("GF300K"))
        {
            return R.drawable.bb_gf300k;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI500") ||
                smodel.equalsIgnoreCase("GI500"))
        {
            return R.drawable.bb_gi500;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GF500") ||
                smodel.equalsIgnoreCase("GF500"))
        {
            return R.drawable.bb_gf500;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI700") ||
                smodel.equalsIgnoreCase("GI700"))
        {
            return R.drawable.bb_gi700;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI700I") ||
                smodel.equalsIgnoreCase("GI700I"))
        {
            return R.drawable.bb_gi700i;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GN700") ||
                smodel.equalsIgnoreCase("GN700"))
        {
            return R.drawable.bb_gn700;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GT700") ||
                smodel.equalsIgnoreCase("GT700"))
        {
            return R.drawable.bb_gt700;
        }
        // Comparisons cover the whole string, so X2 does not catch X2I or X2T, and the order of
        // these three checks does not change the result.
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" X2") ||
                smodel.equalsIgnoreCase("X2"))
        {
            return R.drawable.bb_x2;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" X2I") ||
                smodel.equalsIgnoreCase("X2I"))
        {
            return R.drawable.bb_x2i;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" X2T") ||
                smodel.equalsIgnoreCase("X2T"))
        {
            return R.drawable.bb_x2t;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" N2") ||
                smodel.equalsIgnoreCase("N2"))
        {
            return R.drawable.bb_n2;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" L2") ||
                smodel.equalsIgnoreCase("L2"))
        {
            return R.drawable.bb_l2;
        }

        // From here on the prefix is joined to the code without a space. For NOBLESSE the accepted
        // forms are the resource text immediately followed by NOBLESSE, or NOBLESSE alone, in any
        // letter case.
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"NOBLESSE") ||
                smodel.equalsIgnoreCase("NOBLESSE"))
        {
            return R.drawable.bb_noblesse;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"G-BLACK") ||
                smodel.equalsIgnoreCase("G-BLACK"))
        {
            return R.drawable.bb_gblack;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"BATMAN") ||
                smodel.equalsIgnoreCase("batman"))
        {
            return R.drawable.bb_batman;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"ART") ||
                smodel.equalsIgnoreCase("art"))
        {
            return R.drawable.bb_art;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"WHSP") ||
                smodel.equalsIgnoreCase("whsp"))
        {
            return R.drawable.bb_art;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"N2T") ||
                smodel.equalsIgnoreCase("N2t"))
        {
            return R.drawable.bb_n2t;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"N2I") ||
                smodel.equalsIgnoreCase("N2i"))
        {
            return R.drawable.bb_n2i;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"CP440") ||
                smodel.equalsIgnoreCase("cp440"))
        {
            return R.drawable.bb_cp440;
        }
        // LEADIK2 and X3I are recognised only as bare codes in any letter case; no prefixed form
        // matches them.
        if (smodel.equalsIgnoreCase("LEADIK2")||
                smodel.equalsIgnoreCase("leadik2"))
        {
            return R.drawable.bb_leadik2;
        }
        if (smodel.equalsIgnoreCase("X3I")||
                smodel.equalsIgnoreCase("x3i"))
        {
            return R.drawable.bb_x3i;
        }

        // Any name not matched above, including the empty string, gets the bb_empty placeholder.
        // Every return in this method is therefore a drawable id.
        return R.drawable.bb_empty;
    }

    /**
     * Returns the R.drawable id of the circle-text image for smodel, using the same matching rules
     * and entry order as getModelImage. Unlike that method it can return -1, which is not a
     * resource id. This happens for Runz view, Janus Echo and any unmatched name, so a caller must
     * test for -1 before loading the result as a drawable.
     */
    public static int getCircleText(Context context, String smodel)
    {
        // Runz view and Janus Echo have a product image but no circle text, so they return -1 here
        // instead of running through the chain.
        if (smodel.equalsIgnoreCase("Runz view"))
        {
            return -1;
        }
        if (smodel.equalsIgnoreCase("Janus Echo"))
        {
            return -1;
        }

        // Classic Limited maps to circle_text_g3000, in line with the bb_g3000 picture that
        // getModelImage gives the same name.
        if (smodel.equalsIgnoreCase("Classic Limited"))
        {
            return R.drawable.circle_text_g3000;
        }

        // This chain calls getString once per comparison, just as getModelImage does. A caller
        // that needs both images scans the names twice, once per method.
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GN100") ||
                smodel.equalsIgnoreCase("GN100"))
        {
            return R.drawable.circle_text_gn100;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GN200") ||
                smodel.equalsIgnoreCase("GN200"))
        {
            return R.drawable.circle_text_gn200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GW200") ||
                smodel.equalsIgnoreCase("GW200"))
        {
            return R.drawable.circle_text_gw200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GL200") ||
                smodel.equalsIgnoreCase("GL200"))
        {
            return R.drawable.circle_text_gl200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" DN200") ||
                smodel.equalsIgnoreCase("DN200"))
        {
            return R.drawable.circle_text_dn200;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" V2") ||
                smodel.equalsIgnoreCase("V2"))
        {
            return R.drawable.circle_text_v2;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" V3") ||
                smodel.equalsIgnoreCase("V3"))
        {
            return R.drawable.circle_text_v3;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI300") ||
                smodel.equalsIgnoreCase("GI300"))
        {
            return R.drawable.circle_text_gi300;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GF300K") ||
                smodel.equalsIgnoreCase("GF300K"))
        {
            return R.drawable.circle_text_gf300k;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI500") ||
                smodel.equalsIgnoreCase("GI500"))
        {
            return R.drawable.circle_text_gi500;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GF500") ||
                smodel.equalsIgnoreCase("GF500"))
        {
            return R.drawable.circle_text_gf500;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI700") ||
                smodel.equalsIgnoreCase("GI700"))
        {
            return R.drawable.circle_text_gi700;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GI700I") ||
                smodel.equalsIgnoreCase("GI700I"))
        {
            return R.drawable.circle_text_gi700i;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GN700") ||
                smodel.equalsIgnoreCase("GN700"))
        {
            return R.drawable.circle_text_gn700;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" GT700") ||
                smodel.equalsIgnoreCase("GT700"))
        {
            return R.drawable.circle_text_gt700;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" X2") ||
                smodel.equalsIgnoreCase("X2"))
        {
            return R.drawable.circle_text_x2;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" X2I") ||
                smodel.equalsIgnoreCase("X2I"))
        {
            return R.drawable.circle_text_x2i;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" X2T") ||
                smodel.equalsIgnoreCase("X2T"))
        {
            return R.drawable.circle_text_x2t;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" N2") ||
                smodel.equalsIgnoreCase("N2"))
        {
            return R.drawable.circle_text_n2;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+" L2") ||
                smodel.equalsIgnoreCase("L2"))
        {
            return R.drawable.circle_text_l2;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"NOBLESSE") ||
                smodel.equalsIgnoreCase("NOBLESSE"))
        {
            return R.drawable.circle_text_noblesse;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"G-BLACK") ||
                smodel.equalsIgnoreCase("G-BLACK"))
        {
            return R.drawable.circle_text_gblack;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"BATMAN") ||
                smodel.equalsIgnoreCase("batman"))
        {
            return R.drawable.circle_text_batman;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"ART") ||
                smodel.equalsIgnoreCase("art"))
        {
            return R.drawable.circle_text_art;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"WHSP") ||
                smodel.equalsIgnoreCase("whsp"))
        {
            return R.drawable.circle_text_art;
        }

        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"N2T") ||
                smodel.equalsIgnoreCase("N2t"))
        {
            return R.drawable.circle_text_n2t;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"N2I") ||
                smodel.equalsIgnoreCase("N2i"))
        {
            return R.drawable.circle_text_n2i;
        }
        if (smodel.equalsIgnoreCase(context.getResources().getString(R.string.Janus)+"CP440") ||
                smodel.equalsIgnoreCase("cp440"))
        {
            return R.drawable.circle_text_cp440;
        }
        if (smodel.equalsIgnoreCase("LEADIK2")||
                smodel.equalsIgnoreCase("leadik2"))
        {
            return R.drawable.circle_text_leadik2;
        }
        if (smodel.equalsIgnoreCase("X3I")||
                smodel.equalsIgnoreCase("x3i"))
        {
            return R.drawable.circle_text_x3i;
        }


        // -1 marks no circle text for names outside the chain; for example, "GN900" reaches this
        // line.
        return -1;
    }

}
