package dorsafen.nmp.sdk;

import dorsafen.nmp.sdk.oc.OnUsageRulesListener;

/******************************************************************************
 * Interface class for player.
 ******************************************************************************/
public interface PlayerInterface {
   /******************************************************************************
    * start a player.
    * \param None
    * \return None
    ******************************************************************************/
   void start();

   /******************************************************************************
    * pause a player.
    * \param None
    * \return None
    ******************************************************************************/
   void pause();

   /******************************************************************************
    * Updates OnUsageRulesListener for the player.
    * \param listener is the usage rules listener
    * \return None
    ******************************************************************************/
   void setOnUsageRulesListener(OnUsageRulesListener listener);

   /******************************************************************************
    * Sets the max bandwidth for the player.
    * \param maxBandwidth is the maximum bandwidth to set for the player
    * \return None
    ******************************************************************************/
   void setMaxBandwidth(int maxBandwidth);
}
