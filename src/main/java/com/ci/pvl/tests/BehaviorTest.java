/*
 * Test program that builds the island, makes a first-person camera the main camera, and places it
 * 20 units above the ground point that Environment.pick finds under (0, 0, -10).
 */
package com.ci.pvl.tests;

import com.ci.pvl.EnvironmentBuilder;
import com.fentaria.Cosmic;
import com.fentaria.app.CosmicApplication;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.vecmath.Vector3f;

public class BehaviorTest implements CosmicApplication.CosmicProgram
{
    @Override
    public void initialize(Entity rootEntity)
    {

        EnvironmentBuilder.buildIsland();

        CameraBehaviorFirstPerson camereBehavior = Cosmic.createFirstPersonCameraBehavior();

        CameraBehavior.setMainCamera(camereBehavior);

        // Place the camera above the ground point found below the start position
        Vector3f pos = Cosmic.setScratch1(0, 0, -10);
        // pos is the shared Cosmic.scratch1 vector, so it holds this position only until the next
        // setScratch1 call.
        Environment.pick(pos);
        pos.y += 20;
        camereBehavior.setCameraPosition(pos);
    }

}
