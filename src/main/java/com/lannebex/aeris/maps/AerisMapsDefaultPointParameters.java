/*
 * Loads per-layer point-data request parameters (limit, sort, query and from) from app resources
 * once, at construction, and hands them out as SpecificPointParameters objects that copy
 * themselves onto a ParameterBuilder. Each layer reads only the resource kinds it uses and leaves
 * the rest null. attachParametersToBuilder skips null values, so the builder receives only what
 * that layer defines. A boolean resource also exposes whether point-option logging is enabled.
 */
package com.lannebex.aeris.maps;

import android.content.Context;
import android.content.res.Resources;

import com.lannebex.aeris.communication.parameter.ParameterBuilder;

@SuppressWarnings({ "SameParameterValue", "unused", "WeakerAccess" })
public class AerisMapsDefaultPointParameters
{
    // Read from a bool resource; nothing else here uses it.
    private boolean debugEnabled;

    private SpecificPointParameters fire;
    private SpecificPointParameters earthquakes;
    private SpecificPointParameters stormcells;
    private SpecificPointParameters stormreports;
    private SpecificPointParameters warnings;
    private SpecificPointParameters lightning;
    private SpecificPointParameters records;
    private SpecificPointParameters tropical;
    private SpecificPointParameters tropicalArchive;
    private SpecificPointParameters airquality;

    public AerisMapsDefaultPointParameters(Context context)
    {
        Resources resources = context.getResources();
        debugEnabled = resources.getBoolean(R.bool.aerismaps_point_options_logcat_enabled);

        // limit, sort and from are reused between blocks; each block reassigns the ones it passes
        // and passes null for the others, so no value carries over from the previous layer.
        int limit = resources.getInteger(R.integer.aerismaps_fire_limit_parameter);
        String sort = resources.getString(R.string.aerismaps_fire_sort_parameter);
        fire = new SpecificPointParameters(sort, limit, null, null);

        limit = resources.getInteger(R.integer.aerismaps_earthquakes_limit_parameter);
        sort = resources.getString(R.string.aerismaps_earthquakes_sort_parameter);
        String from = resources.getString(R.string.aerismaps_earthquakes_from_parameter);
        // Earthquakes add a from value to sort and limit.
        earthquakes = new SpecificPointParameters(sort, limit, null, from);

        limit = resources.getInteger(R.integer.aerismaps_stormcell_limit_parameter);
        sort = resources.getString(R.string.aerismaps_stormcell_sort_parameter);
        stormcells = new SpecificPointParameters(sort, limit, null, null);

        limit = resources.getInteger(R.integer.aerismaps_stormreports_limit_parameter);
        sort = resources.getString(R.string.aerismaps_stormreports_sort_parameter);
        stormreports = new SpecificPointParameters(sort, limit, null, null);

        limit = resources.getInteger(R.integer.aerismaps_warnings_limit_parameter);
        String query = resources.getString(R.string.aerismaps_warnings_query_parameter);
        // Warnings are the only layer with a query, and they have no sort.
        warnings = new SpecificPointParameters(null, limit, query, null);

        limit = resources.getInteger(R.integer.aerismaps_lightning_limit_parameter);
        sort = resources.getString(R.string.aerismaps_lightning_sort_parameter);
        lightning = new SpecificPointParameters(sort, limit, null, null);

        limit = resources.getInteger(R.integer.aerismaps_records_limit_parameter);
        from = resources.getString(R.string.aerismaps_records_from_parameter);
        sort = resources.getString(R.string.aerismaps_records_sort_parameter);
        records = new SpecificPointParameters(sort, limit, null, from);

        limit = resources.getInteger(R.integer.aerismaps_tropical_limit_parameter);
        from = resources.getString(R.string.aerismaps_tropical_from_parameter);
        sort = resources.getString(R.string.aerismaps_tropical_sort_parameter);
        tropical = new SpecificPointParameters(sort, limit, null, from);

        limit = resources.getInteger(R.integer.aerismaps_tropical_archive_limit_parameter);
        from = resources.getString(R.string.aerismaps_tropical_archive_from_parameter);
        sort = resources.getString(R.string.aerismaps_tropical_archive_sort_parameter);
        tropicalArchive = new SpecificPointParameters(sort, limit, null, from);

        limit = resources.getInteger(R.integer.aerismaps_aqi_limit_parameter);
        // Air quality gets only a limit.
        airquality = new SpecificPointParameters(null, limit, null, null);
    }

    public SpecificPointParameters getWarningParameters()
    {
        return warnings;
    }

    public SpecificPointParameters getLightningParameters()
    {
        return lightning;
    }

    public SpecificPointParameters getStormCellParameters()
    {
        return stormcells;
    }

    public SpecificPointParameters getStormReportsParameters()
    {
        return stormreports;
    }

    public SpecificPointParameters getFiresParameters()
    {
        return fire;
    }

    public SpecificPointParameters getEarthquakesParameters()
    {
        return earthquakes;
    }

    public SpecificPointParameters getRecordsParameters()
    {
        return records;
    }

    public SpecificPointParameters getTropicalParameters()
    {
        return tropical;
    }

    public SpecificPointParameters getTropicalArchiveParameters()
    {
        return tropicalArchive;
    }

    public SpecificPointParameters getAirQualityParameters()
    {
        return airquality;
    }

    public boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    // An inner, non-static class, so each instance holds a reference to the
    // AerisMapsDefaultPointParameters that created it.
    @SuppressWarnings({ "WeakerAccess", "unused" })
    public class SpecificPointParameters
    {
        // The initializer is always overwritten by the constructor; limit is the only non-final
        // field, so callers can change it after loading.
        public int limit = 500;
        public final String sort;
        public final String query;
        public final String from;

        public SpecificPointParameters(String sort, int limit, String query, String from)
        {
            this.limit = limit;
            this.sort = sort;
            this.query = query;
            this.from = from;
        }

        public void attachParametersToBuilder(ParameterBuilder builder)
        {
            // The limit is always attached, even when it is zero; the other three are attached
            // only when non-null.
            builder
                    .withLimit(limit);
            if (sort != null)
                builder.withSort(sort);
            if (query != null)
                builder.withQuery(query);
            if (from != null)
                builder.withFrom(from);
        }
    }
}
