package com.inet.remote.gui.angular.changeavatar;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Response data for retrieving all avatar providers for entity and the currently selected provider if one exists.
 */
@JsonData
public class GetAvatarProviderResponseData
{
    /**
     * Each entry pairs a provider key with its display name; the list is empty when no provider is
     * available.
     */
    private List<LocalizedKey> avatarProviders;
    /**
     * Null when nothing is selected or the selected provider is not installed.
     */
    private String selectedAvatarProvider;

    public GetAvatarProviderResponseData( List<LocalizedKey> avatarProviders, String selectedAvatarProvider )
    {
        this.avatarProviders = avatarProviders;
        this.selectedAvatarProvider = selectedAvatarProvider;
    }
}
