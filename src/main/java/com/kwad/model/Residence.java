/*
 * ResidencesResponse under the model package, adding only a no-argument constructor.
 */
package com.kwad.model;

import com.kwad.models.ResidencesResponse;

/**
 * 居住类。具体实现为 {@link ResidencesResponse} 类。
 *
 */
public class Residence extends ResidencesResponse {

    public Residence() {
        super();
    }

}
