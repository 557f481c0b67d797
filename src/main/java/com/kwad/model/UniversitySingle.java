/*
 * Represents a single university by name and id, passing both straight to UniversityResponse's
 * constructor.
 */
package com.kwad.model;

import com.kwad.models.UniversityResponse;

/**
 * 
 * 高校信息类单个别继承 {@link UniversityResponse}。
 * 成员包括高校名称和高校id
 * 
 */
public class UniversitySingle extends UniversityResponse {

    public UniversitySingle(String name, String id) {
        super(name, id);
    }  
}
