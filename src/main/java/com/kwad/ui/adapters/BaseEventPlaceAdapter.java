/*
 * Backs a list of search results and gives the helpers that turn raw result values into visuals.
 * getCount and getItem both read the list reference passed to the constructor. The other methods
 * map values to images: a friend count to a level from 0 to 3, positive and negative rating counts
 * to a thumb image or a hidden view, and a category id to an icon or a banner drawable. The id
 * tests use the same id strings found in CategoryFilterAdapter's eCategoryIds and placeCategoryIds
 * arrays. They compare ignoring case and fall back to a general image for any id not listed.
 */
package com.kwad.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.kwad.models.SearchResponse;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

public class BaseEventPlaceAdapter extends
        ArrayAdapter<SearchResponse>
{

    /**
     * Assigned the constructor's list. getCount and getItem dereference it directly, so
     * searchItems must not be null.
     */
    private List<SearchResponse> items = new ArrayList<SearchResponse>();

    public BaseEventPlaceAdapter(Context context, int rowLayoutId,
            List<SearchResponse> searchItems)
    {
        super(context, rowLayoutId, searchItems);
        items = searchItems;
    }

    public void setItems(List<SearchResponse> searchItems)
    {
    }

    public SearchResponse getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public int getFriendsCountLevel(int friendsCount)
    {
        // Buckets the count: above 5 gives 3, 4 or 5 gives 2, 1 to 3 keeps the default 1, and 0 or
        // any negative gives 0. Example: 5 fails the > 5 test but passes >= 4, so it returns 2,
        // while 6 returns 3.
        int friendsLevel = 1;
        if (friendsCount > 5)
        {
            friendsLevel = 3;
        }
        else if (friendsCount >= 4)
        {
            friendsLevel = 2;
        }
        else if (friendsCount < 1)
        {
            friendsLevel = 0;
        }
        return friendsLevel;
    }

    public void updateRatingView(SearchResponse eItem, ImageView imgLike)
    {
        // More positive than negative ratings shows a thumbs-up, and both at zero hides the view.
        // Anything else shows a thumbs-down, including a nonzero tie such as 3 and 3. intValue is
        // called on both counts, so neither may be null. Neither image branch sets visibility, so
        // a view hidden here stays GONE until other code shows it.
        if (eItem.getPositiveRatings().intValue() > eItem.getNegativeRatings()
                .intValue())
        {
            imgLike.setImageResource(R.drawable.icon_location_list_item_thumbsup);
        }
        else if (eItem.getPositiveRatings().intValue() == 0
                && eItem.getNegativeRatings().intValue() == 0)
        {
            imgLike.setVisibility(View.GONE);
        }
        else
        {
            imgLike.setImageResource(R.drawable.icon_location_list_item_thumbsdown);
        }
    }

    /*
     * Category ids come in event/place pairs, in the same order as in
     * CategoryFilterAdapter.
     */
    public void setEventPlaceIconResource(String catId,
            ImageView imageViewIcon, SearchResponse.EventPlaceType eventOrPlace)
    {
        // A null ImageView makes the method do nothing. Otherwise catId is dereferenced in the
        // first test, so it must not be null.
        if (imageViewIcon != null)
        {
            // These two ids are the last entry of eCategoryIds and the eighth of placeCategoryIds,
            // labelled General there. They get the same icons as the final else.
            if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e892754")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e892755"))
            {
                // Inside a pair, eventOrPlace picks the icon, not which of the two ids matched.
                // Any value other than EVENT, null included, gets the place icon.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_event_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_general_colored);
                }

            }

            else if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e89274c")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e89274d"))
            {
                // School pair, index 5 in both CategoryFilterAdapter id arrays.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_school_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_school_colored);
                }
            }

            else if (catId.equalsIgnoreCase("54b83a2be4b06b211e89274e"))
            {
                // This id appears only in eCategoryIds, labelled Party, so one icon is used
                // whatever eventOrPlace is.
                imageViewIcon
                        .setImageResource(R.drawable.icon_add_party_colored);
            }
            else if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e892742")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e892743"))
            {
                // Food pair, index 0 in both id arrays.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_food_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_food_colored);
                }

            }

            else if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e892744")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e892745"))
            {
                // For the coffee pair, an event gets the general event icon, and only a place gets
                // a coffee icon.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_event_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_coffee_colored);
                }
            }

            else if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e892746")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e892747"))
            {
                // Bar pair, index 2 in both id arrays.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_barpub_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_bar_colored);
                }
            }
            else if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e892748")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e892749"))
            {
                // Music pair, index 3 in both id arrays.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_music_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_music_colored);
                }
            }
            else if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e89274a")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e89274b"))
            {
                // Sports pair, index 4 in both id arrays.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_sports_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_sports_colored);
                }
            }

            else if (catId
                    .equalsIgnoreCase("54b83a2be4b06b211e892752")
                    || catId.equalsIgnoreCase("54b83a2be4b06b211e892753"))

            {
                // Outdoor pair (index 8 of eCategoryIds, 6 of placeCategoryIds). Both branches set
                // the same drawable, so eventOrPlace has no effect on the result here.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_outdoor_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_outdoor_colored);
                }
            }

            else if (catId
                    .equalsIgnoreCase("54d56cceeca14131c5fb3d9c"))

            {
                // This id is only in placeCategoryIds, its last entry labelled Place, yet
                // eventOrPlace still chooses between two house icons.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_house_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_house_colored);
                }
            }

            else if (catId.equalsIgnoreCase("54b83a2be4b06b211e892750"))
            {
                // This id is only in eCategoryIds, labelled Group, so one icon is used whatever
                // eventOrPlace is.
                imageViewIcon
                        .setImageResource(R.drawable.icon_add_cluborg_colored);
            }

            else
            {
                // Any id not matched above lands here and gets the same icons as the General pair
                // tested first.
                if (eventOrPlace == SearchResponse.EventPlaceType.EVENT)
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_event_colored);
                }
                else
                {
                    imageViewIcon
                            .setImageResource(R.drawable.icon_add_place_general_colored);
                }
            }
        }
    }

    public void setDefaultHeroBanner(String catId,
            ImageView imageViewHeroBanner)
    {
        // Uses the same id groups as setEventPlaceIconResource, but gives one banner per group
        // with no event or place choice. Nothing is null-checked here, so catId and
        // imageViewHeroBanner must both be non-null.
        if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e892754")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e892755"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_event);
        }
        else if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e89274c")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e89274d"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_school);
        }
        else if (catId.equalsIgnoreCase("54b83a2be4b06b211e89274e"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_party);
        }
        else if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e892742")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e892743"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_food);
        }
        else if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e892744")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e892745"))
        {
            // Unlike the icon method, the coffee pair gets its own banner for both of its ids.
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_coffee);
        }
        else if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e892746")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e892747"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_barpub);
        }
        else if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e892748")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e892749"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_music);
        }
        else if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e89274a")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e89274b"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_sports);
        }

        else if (catId
                .equalsIgnoreCase("54b83a2be4b06b211e892752")
                || catId.equalsIgnoreCase("54b83a2be4b06b211e892753"))

        {
            // Both outdoor ids, from the event and the place list, share this banner.
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_outdoor);
        }

        else if (catId
                .equalsIgnoreCase("54d56cceeca14131c5fb3d9c"))

        {
            // The id found only in placeCategoryIds gets the house banner.
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_house);
        }
        else if (catId.equalsIgnoreCase("54b83a2be4b06b211e892750"))
        {
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_cluborg);
        }

        else
        {
            // An unmatched id gets banner_generic_event, the same banner as the General pair at
            // the top.
            imageViewHeroBanner
                    .setImageResource(R.drawable.banner_generic_event);

        }
    }

}
