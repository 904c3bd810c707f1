/*
 * Holds a preset filter type and seven adjustment values for one video segment and turns them into
 * a single GPU filter group. Each value runs from 0 to 1000, with 500 meaning no change. Setters
 * only store values and return this for chaining, so applyFilters must run before getFilterGroup
 * reflects them. applyFilters maps each non-neutral value linearly into its filter's range and
 * appends filters in a fixed order: preset, brightness, contrast, saturation, exposure, white
 * balance, sharpen, vignette. Mementos hold the values, not the group, so restoring and copying
 * both rebuild it.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoPartFiltersMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

public class VideoPartFilters implements ObjectOriginator {
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    /**
     * Null until applyFilters runs, and null again whenever every value is neutral and no preset
     * is chosen.
     */
    private GPUImageFilterGroup filterGroup;

    /**
     * 500 is the neutral midpoint for each adjustment.
     */
    private int sharpenProgress = 500;
    private int brightnessProgress = 500;
    private int contrastProgress = 500;
    private int balanceProgress = 500;
    private int exposureProgress = 500;
    private int saturationProgress = 500;
    private int vignetteProgress = 500;
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public ObjectMemento createMemento() {
        return toMemento();
    }
    public void applyFilters() {
        // A new group on each call, so a group previously handed out is not modified.
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

        if (filterType != GPUFilterType.NOFILTER) {
            GPUImageFilter presetFilter = GPUFilterFactory.createFilterForType(SharedState.sharedContext, filterType);
            filterGroup.addFilter(presetFilter);
        }

        if (brightnessProgress != 500) {
            // E.g. 750 maps to 750 * 0.4 / 1000 - 0.2 = 0.1.
            float bright = mapProgress(brightnessProgress, -0.2f, 0.2f);
            GPUImageBrightnessFilter gpuImageBrightnessFilter = new GPUImageBrightnessFilter(bright);
            filterGroup.addFilter(gpuImageBrightnessFilter);
        }
        if (contrastProgress != 500) {
            float contrast = mapProgress(contrastProgress, 0.5f, 1.5f);
            GPUImageContrastFilter gpuImageContrastFilter = new GPUImageContrastFilter(contrast);
            filterGroup.addFilter(gpuImageContrastFilter);
        }
        if (saturationProgress != 500) {
            float sat = mapProgress(saturationProgress, 0f, 2f);
            GPUImageSaturationFilter gpuImageSaturationFilter = new GPUImageSaturationFilter(sat);
            filterGroup.addFilter(gpuImageSaturationFilter);
        }

        if (exposureProgress != 500) {
            float exposure = mapProgress(exposureProgress, -1f, 1f);
            GPUImageExposureFilter gpuImageExposureFilter = new GPUImageExposureFilter(exposure);
            filterGroup.addFilter(gpuImageExposureFilter);
        }

        if (balanceProgress != 500) {
            // E.g. 250 maps to 250 * 4000 / 1000 + 4000 = 5000.
            float balance = mapProgress(balanceProgress, 4000f, 8000f);
            GPUImageWhiteBalanceFilter gpuImageWhiteBalanceFilter = new GPUImageWhiteBalanceFilter(balance);
            filterGroup.addFilter(gpuImageWhiteBalanceFilter);
        }

        if (sharpenProgress != 500) {
            float sharp = mapProgress(sharpenProgress, -4f, 4f);
            GPUImageSharpenFilter sharpFilter = new GPUImageSharpenFilter(sharp);
            filterGroup.addFilter(sharpFilter);
        }

        if (vignetteProgress != 500) {
            // Above 500 a black vignette is added whose size shrinks as the value rises: 800 gives
            // mapProgress(200, 0, 1) = 0.2, and 1000 gives 0.
            if(vignetteProgress>500) {
                float vignetteSize = mapProgress(1000 - vignetteProgress, 0f, 1f);
                GPUImageVignetteFilter vignetteFilterBlack = new GPUImageVignetteFilter(vignetteSize);
                filterGroup.addFilter(vignetteFilterBlack);
            }else{
                // Below 500 a white vignette is added sized from 0.3 upward, e.g. 200 gives 200 *
                // 0.45 / 1000 + 0.3 = 0.39, and 499 about 0.52.
                float vignetteSize = mapProgress(vignetteProgress, 0.3f, 0.75f);
                GPUImageVignetteWhiteFilter vignetteFilterWhite = new GPUImageVignetteWhiteFilter(vignetteSize);
                filterGroup.addFilter(vignetteFilterWhite);
            }
        }

        // An empty group becomes null so callers can tell there is nothing to apply.
        if (filterGroup.getFilters().size() > 0) {
            this.filterGroup = filterGroup;
        } else {
            this.filterGroup = null;
        }
    }

    public GPUImageFilterGroup getFilterGroup() {
        return this.filterGroup;
    }


    public VideoPartFilters setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
        return this;
    }

    public VideoPartFilters setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
        return this;
    }

    public VideoPartFilters setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
        return this;
    }

    public VideoPartFilters setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
        return this;
    }

    public VideoPartFilters setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
        return this;
    }

    public VideoPartFilters setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
        return this;
    }

    public VideoPartFilters setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
        return this;
    }

    public VideoPartFilters setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
        return this;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public VideoPartFiltersMemento toMemento() {
        VideoPartFiltersMemento videoPartFiltersMemento = new VideoPartFiltersMemento();
        videoPartFiltersMemento.setFilterType(filterType);
        videoPartFiltersMemento.setSharpenProgress(sharpenProgress);
        videoPartFiltersMemento.setBrightnessProgress(brightnessProgress);
        videoPartFiltersMemento.setContrastProgress(contrastProgress);
        videoPartFiltersMemento.setBalanceProgress(balanceProgress);
        videoPartFiltersMemento.setExposureProgress(exposureProgress);
        videoPartFiltersMemento.setSaturationProgress(saturationProgress);
        videoPartFiltersMemento.setVignetteProgress(vignetteProgress);
        return videoPartFiltersMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof VideoPartFiltersMemento)) {
            return;
        }
        VideoPartFiltersMemento videoPartFiltersMemento = (VideoPartFiltersMemento) memento;
        // All setters run before applyFilters at the end of the chain, so the rebuilt group
        // reflects every restored value.
        this.setFilterType(videoPartFiltersMemento.getFilterType())
                .setBrightnessProgress(videoPartFiltersMemento.getBrightnessProgress())
                .setSharpenProgress(videoPartFiltersMemento.getSharpenProgress())
                .setContrastProgress(videoPartFiltersMemento.getContrastProgress())
                .setBalanceProgress(videoPartFiltersMemento.getBalanceProgress())
                .setExposureProgress(videoPartFiltersMemento.getExposureProgress())
                .setSaturationProgress(videoPartFiltersMemento.getSaturationProgress())
                .setVignetteProgress(videoPartFiltersMemento.getVignetteProgress())
                .applyFilters();
    }

    public VideoPartFilters copy() {
        VideoPartFilters videoPartFilters = new VideoPartFilters();
        videoPartFilters.setBrightnessProgress(brightnessProgress);
        videoPartFilters.setVignetteProgress(vignetteProgress);
        videoPartFilters.setExposureProgress(exposureProgress);
        videoPartFilters.setSaturationProgress(saturationProgress);
        videoPartFilters.setBalanceProgress(balanceProgress);
        videoPartFilters.setContrastProgress(contrastProgress);
        videoPartFilters.setSharpenProgress(sharpenProgress);
        videoPartFilters.setFilterType(filterType);
        // The copy builds its own group instead of sharing this one.
        videoPartFilters.applyFilters();
        return videoPartFilters;
    }

    /**
     * Linear map where 0 gives minValue and 1000 gives the third argument; values outside 0..1000
     * extend the line past both ends.
     */
    protected float mapProgress(int resultProgress, float minValue, float step) {
        return resultProgress * (step - minValue) / 1000.0f + minValue;
    }

    @Override
    public long getOriginatorMark() {
        // Always zero for this type.
        return 0;
    }
}
